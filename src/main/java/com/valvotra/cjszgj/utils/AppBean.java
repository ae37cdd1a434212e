/*
 * Plain holder pairing an app's name and icon with a long value.
 */
package com.valvotra.cjszgj.utils;

import android.graphics.drawable.Drawable;

public class AppBean {
	public String name;
	public Drawable logo;
	public long liul;
}
