// Stand-in for the Tencent GDT ad SDK (com.qq.e.*): a plain box with the word 广告.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressADView extends FrameLayout {

    public NativeExpressADView(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView text = new TextView(context);
        text.setText("广告");
        text.setTextColor(Color.DKGRAY);
        text.setBackgroundColor(0xffe0e0e0);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (60 * context.getResources().getDisplayMetrics().density)));
    }

    /**
     * Does nothing here, so no render callback follows, unlike render in the real SDK.
     */
    public void render() {
    }
}
