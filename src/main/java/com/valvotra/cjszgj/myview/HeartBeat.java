/*
 * Draws a white circle in a square view, alternating between full and 90% radius as count changes
 * parity. startBeat starts a thread that, while flag is true, sleeps for an interval picked from
 * rubish, increments count and calls postInvalidate; each call starts another thread.
 */
package com.valvotra.cjszgj.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 心跳效果
 */

public class HeartBeat extends View {

    public volatile boolean flag =true;
    private int count;

    public long rubish;

    public HeartBeat(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wm = MeasureSpec.getSize(widthMeasureSpec);
        // Height is set to the width so the circle centred at (w/2, w/2) fits.
        setMeasuredDimension(wm, wm);
    }

    @Override
    protected void onDraw(Canvas canvas) {
     int w=getWidth();
        Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.WHITE);
        if(count%2==0){
            canvas.drawCircle(w/2,w/2,w/2*0.9f,p);
        }else {
            canvas.drawCircle(w/2,w/2,w/2,p);
        }


    }

    public void startBeat(){
        new Thread(){
            @Override
            public void run() {
                // flag is volatile, so clearing it from another thread ends the loop after the
                // current sleep. For example, rubish 300000 sleeps 1000 ms, 600000 sleeps 700 ms,
                // and any value from 819200 up sleeps 200 ms.
                while (flag){
                    try {
                        if(rubish<500*1024){
                            Thread.sleep(1000);
                        }else if(rubish<800*1024){
                            Thread.sleep(700);
                        }else if(rubish<800*1024){
                            Thread.sleep(400);
                        }else if(rubish<1224*1024){
                            Thread.sleep(200);
                        }else {
                            Thread.sleep(200);
                        }
                        count++;
                        postInvalidate();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }
}
