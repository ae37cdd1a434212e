/*
 * Shows the about screen, with txt2 set to "版本：" plus the app's version name; tapping the back
 * image finishes the activity.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvotra.cjszgj.utils.AppUtil;

public class AboutUsActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // The bar grows by the status bar height plus 50dp only when the status bar is
        // translucent, so its content stays below the status bar.
        if (AppUtil.translucentStatus(this)) {
            findViewById(R.id.layout_top).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt2)).setText("版本：" + AppUtil.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
