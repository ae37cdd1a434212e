/*
 * Pair of long storage amounts: total capacity and free space.
 */
package com.valvotra.cjszgj.utils;

public class SDCardInfo {
	public long total;
	public long free;

}
