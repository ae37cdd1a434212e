/*
 * Draws a square gauge with a 270° track starting at 135° (bottom left, angles clockwise from the
 * positive x axis). Inside it are a thin arc with seven inward-pointing tick triangles every 45°,
 * a needle at angle an, a green progress arc from 135° to an, and labels 0 to 3072 outside the
 * ticks. points is refilled twice per draw, first with tick positions and then with label anchors.
 */
package com.valvotra.cjszgj.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义速度监测
 */
public class MyView extends View {
    private float an=135;//角度
    private Paint paint;//画笔
    private Paint.FontMetrics fm;//字体度量
    private Paint txtpaint;
    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint=new Paint(Paint.ANTI_ALIAS_FLAG);
        txtpaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ww=MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(ww, ww);
    }
    public void setAn(float an){
        // Stores an absolute angle: setAn(135) gives an = 270, pointing straight up, with a
        // progress sweep of 135°; setAn(0) leaves the needle at the 0 label.
        this.an=135+an;
        postInvalidate();
    }
    private String[] str=new String[]{"0","512","1024","1536","2048","2560","3072"};
    private Point[] points=new Point[7];
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(0x90FFFFFF);
        paint.setStyle(Paint.Style.STROKE);
        int strokeWidth=dip2px(10);
        paint.setStrokeWidth(strokeWidth);
        int w=getWidth();
        int h=getHeight();
        int padding=dip2px(60);
        RectF rect=new RectF(padding, padding,
                w-padding,h-padding);

        canvas.drawArc(rect, 135, 270, false, paint);
        paint.setStrokeWidth(dip2px(1));
        int padding2=dip2px(70);
        RectF rect2=new RectF(padding2, padding2,
                w-padding2,h-padding2);
        canvas.drawArc(rect2, 135, 270, false, paint);
        // Radius of the inner arc, taken from the width only since onMeasure makes the view
        // square; the thick track lies 10 dp further out.
        float radius=(w-padding2*2)/2f;
        paint.setStyle(Paint.Style.FILL);
        for(int i=0;i<7;i++){
            // Tick i sits at angle 135 + 45i on the inner arc: i = 3 gives cos(-90°) = 0 and
            // sin(-90°) = -1, the top point (w/2, h/2 - radius).
            points[i]=new Point((float) (w/2-radius*Math.cos((45-45*i)*Math.PI/180)),
                    (float) (h/2+radius*Math.sin((45-45*i)*Math.PI/180)));
             // Begin and end lie strokeWidth/2 on either side of the tick point along the arc's
             // tangent, and the middle lies sqrt(5/4)·strokeWidth toward the centre; with
             // strokeWidth 20 the integer product 400*5/4 = 500 puts the apex about 22.4 px
             // inward.
             float arc_x_begin=(float) (points[i].x-strokeWidth/2*Math.cos((45+45*i)*Math.PI/180));
            float arc_y_begin=(float) (points[i].y-strokeWidth/2*Math.sin((45+45*i)*Math.PI/180));
            float arc_x_end=(float) (points[i].x+strokeWidth/2*Math.sin((45-45*i)*Math.PI/180));
            float arc_y_end=(float) (points[i].y+strokeWidth/2*Math.cos((45-45*i)*Math.PI/180));
            float arc_x_middle=
                    (float) (points[i].x+Math.sqrt(strokeWidth*strokeWidth*5/4)*Math.sin((45+45*i)*Math.PI/180));
            float arc_y_middle=
                    (float) (points[i].y-Math.sqrt(strokeWidth*strokeWidth*5/4)*Math.cos((45+45*i)*Math.PI/180));
			Path p=new Path();
			p.moveTo(arc_x_begin,arc_y_begin);
			p.lineTo(arc_x_end,arc_y_end);
			p.lineTo(arc_x_middle, arc_y_middle);
			p.lineTo(arc_x_begin,arc_y_begin);
			canvas.drawPath(p, paint);
        }
        //开始画指针
        paint.setColor(0xFFFFAD00);
        // The needle is a kite. Its base is the centre (the 0 multiplier), its tip is 0.8·radius
        // out along an, and its side points lie radius/8 out at an - 30 and an + 30, since
        // -cos(150 - an) = cos(an + 30).
        float left_x=(float) (w/2+0*Math.cos(an*Math.PI/180));
        float left_y=(float) (h/2+0*Math.sin(an*Math.PI/180));
        float right_x=(float) ((w/2)+radius*0.8*Math.cos(an*Math.PI/180));
        float right_y=(float) ((h/2)+radius*0.8*Math.sin(an*Math.PI/180));
        float centen_x=(float) (left_x+radius/8*Math.cos((an-30)*Math.PI/180));
        float centen_y=(float)(left_y+radius/8*Math.sin((an-30)*Math.PI/180));
        float centen_x2=(float) (left_x-radius/8*Math.cos((180-an-30)*Math.PI/180));
        float centen_y2=(float) (left_y+radius/8*Math.sin((180-an-30)*Math.PI/180));
        Path path=new Path();
        path.moveTo(left_x,left_y);
        path.lineTo(centen_x, centen_y);
        path.lineTo(right_x, right_y);
        path.lineTo(centen_x2, centen_y2);
        path.lineTo(left_x,left_y);
        canvas.drawPath(path, paint);

        // 画进度
        paint.setColor(0xFF16AF0F);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The sweep an - 135 is zero until setAn is called, so no progress shows at first.
        canvas.drawArc(rect,135, an-135, false, paint);
        float radius2=radius+dip2px(15);
        for(int i=0;i<7;i++){
            points[i]=new Point((float) (w/2-radius2*Math.cos((45-45*i)*Math.PI/180)),
                    (float) (h/2+radius2*Math.sin((45-45*i)*Math.PI/180)));
        }
        txtpaint.setTextSize(dip2px(14));
        fm=txtpaint.getFontMetrics();
        txtpaint.setColor(0xFFFFFFFF);
        float w1 = txtpaint.measureText(str[0]);
        // Left labels end at their anchor, the top one is centred on it, and right ones start
        // there; subtracting ascent puts the text top at the anchor, subtracting descent puts the
        // text bottom there, and (descent - ascent)/2 - descent centres it vertically.
        canvas.drawText(str[0], points[0].x-w1, points[0].y-fm.ascent, txtpaint);
        float w2 = txtpaint.measureText(str[1]);
        canvas.drawText(str[1], points[1].x-w2-10, points[1].y+(fm.descent-fm.ascent)/2-fm.descent, txtpaint);
        float w3 = txtpaint.measureText(str[2]);
        canvas.drawText(str[2], points[2].x-w3, points[2].y-fm.descent, txtpaint);
        float w4 = txtpaint.measureText(str[3]);
        canvas.drawText(str[3], points[3].x-w4/2, points[3].y-fm.descent, txtpaint);
        canvas.drawText(str[4], points[4].x, points[4].y-fm.descent, txtpaint);
        canvas.drawText(str[5], points[5].x+10, points[5].y+(fm.descent-fm.ascent)/2-fm.descent, txtpaint);
        canvas.drawText(str[6], points[6].x, points[6].y-fm.ascent, txtpaint);
    }
    public int dip2px(int dip)
    {
	// Rounds half up: density 2.75 turns 10 dip into 27.5 + 0.5, which truncates to 28 pixels.
	float scale = getContext().getResources().getDisplayMetrics().density;
	return (int)(dip * scale + 0.5f);
    }
    public class Point {
        public float x;
        public float y;
        
        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "Point [x=" + x + ", y=" + y + "]";
        }
    }
}
