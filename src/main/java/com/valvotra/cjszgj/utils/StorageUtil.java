/*
 * Formats byte counts as a number with a 1024-based unit, either as one string or split over two
 * TextViews, and reads total and available system memory from ActivityManager.
 */
package com.valvotra.cjszgj.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

public class StorageUtil {
	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	// 字节数转为数值与单位
	private static StorageSize convertStorageSize(long size) {
		StorageSize s = new StorageSize();
		// Picks the largest unit the size reaches; negative sizes fall to the byte case.
		if (size >= GB) {
			s.suffix = "GB";
			s.value = (float) size / GB;
		} else if (size >= MB) {
			s.suffix = "MB";
			s.value = (float) size / MB;
		} else if (size >= KB) {
			s.suffix = "KB";
			s.value = (float) size / KB;
		} else {
			s.suffix = "B";
			s.value = size;
		}
		return s;
	}

	private static String format(StorageSize s) {
		// Bytes and values of 100 or more show no decimals, the rest one: 15510 gives 15.1KB,
		// 153600 gives 150KB, 150 gives 150B.
		return String.format(s.value >= 100 || "B".equals(s.suffix) ? "%.0f" : "%.1f", s.value);
	}

	public static String convertStorage(long size) {
		StorageSize s = convertStorageSize(size);
		return format(s) + s.suffix;
	}

	public static void convertStorage(long size, TextView value, TextView unit) {
		StorageSize s = convertStorageSize(size);
		// Same format as the one-string form, with number and unit in separate views.
		value.setText(format(s));
		unit.setText(s.suffix);
	}

	public static long getSysteTotalMemorySize(Context context) {
		return memoryInfo(context).totalMem;
	}

	public static long getSystemAvaialbeMemorySize(Context context) {
		return memoryInfo(context).availMem;
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		// A new MemoryInfo is filled on every call, so each getter sees current values.
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}
}
