/*
 * Holds a float value together with its suffix string.
 */
package com.valvotra.cjszgj.utils;

public class StorageSize {
	public String suffix;
	public float value;
}
