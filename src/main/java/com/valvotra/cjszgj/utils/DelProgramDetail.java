/*
 * Describes one package's removable junk. Cache, log and download totals are each kept with their
 * file paths, alongside the app's identity, display titles, a type code, and selection and
 * expansion flags that start true.
 */
package com.valvotra.cjszgj.utils;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史安装的程序详细信息
 */
public class DelProgramDetail {
	public String appName;
	public String version;
	public Drawable icon;
	public String processName;//包名
	public int pid;
	public int type;//垃圾是那种类型的垃圾  用时集合里必须保证同一类型的垃圾
	public String titlename;
	public String subTitle;
	public boolean isinstall = false;

	public long cachsize;// 该程序缓存的大小
	public List<String> cachfiles = new ArrayList<String>();

	public long logsize;
	public List<String> logfiles = new ArrayList<String>();
	
	public long downloadsize;
	public List<String> downloadfiles = new ArrayList<String>();
	
	public long totalsize;
	public long allkindsize; //所有缓存的总大小
	
	public String delfilepath; //用于删除的文件映射
	
	public boolean ischose = true;
	public boolean expend = true;
}
