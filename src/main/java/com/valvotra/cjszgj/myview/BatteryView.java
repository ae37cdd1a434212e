/*
 * Fills a rectangle from the left edge across num percent of the view's width in the current
 * color; both setters call postInvalidate, so they may be called from a worker thread.
 */
package com.valvotra.cjszgj.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
	private int color = 0xff7ce752;//进度条颜色
	private Paint paint;// 画笔
	private int width, heigh;
	private int num;//进度，百分比
	public BatteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();//创建画笔
		paint.setAntiAlias(true);//抗锯齿
		paint.setStyle(Paint.Style.FILL);//设置填充
	}

	@Override
	protected void onDraw(Canvas canvas) {
		width = getWidth();
		heigh = getHeight();
		paint.setColor(color);//设置进度条颜色
		// Multiplication comes before the integer division: width 250 and num 37 give 9250 / 100 =
		// 92 pixels.
		canvas.drawRect(0,0,width*num/100,heigh,paint);
	}

	public void setColor(int color) {
		this.color = color;
		postInvalidate();
	}

	public void setNum(int num){
		this.num=num;
		postInvalidate();
	}
}
