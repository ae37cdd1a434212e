/*
 * Mutable record of one process and its app's details, whose public fields are set directly. The
 * three-argument constructor fills only the name, pid and uid.
 */
package com.valvotra.cjszgj.utils;

import android.graphics.drawable.Drawable;

public class AppProcessInfo implements Comparable<AppProcessInfo> {
	public String processName;// 进程名称
	public int pid;// 进程id
	public int uid;// 用户id

	public String appName;// 程序名称

	public String cpu;// CPU占有率
	public String status;// 进程状态
	public String threadsCount;// 线程数
	public long memory;// 使用内存
	public String version;
	public Drawable icon;
	public String apkpath;
	public boolean ischose;
	public boolean isSystem;//系统应用为true  用户应用为false
	
	public boolean checked = true;// 默认选中状态

	public AppProcessInfo() {
		super();
	}

	public AppProcessInfo(String processName, int pid, int uid) {
		super();
		this.processName = processName;
		this.pid = pid;
		this.uid = uid;
	}

	/**
	 * Orders by processName ascending, then by memory descending: for equal names, memory 100
	 * against 200 returns 1, so the 200 entry sorts first. A null processName on either side
	 * throws NullPointerException.
	 */
	@Override
	public int compareTo(AppProcessInfo another) {

		if (this.processName.compareTo(another.processName) == 0) {
			if (this.memory < another.memory) {
				return 1;
			} else {
				if (this.memory == another.memory) {
					return 0;
				} else {
					return -1;
				}

			}
		} else {
			return this.processName.compareTo(another.processName);
		}

	}
}
