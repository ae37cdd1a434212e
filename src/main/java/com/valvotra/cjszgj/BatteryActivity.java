/*
 * Shows the battery charge as a BatteryView fill and a percentage text, updated from
 * battery-change broadcasts while the activity lives. The receiver is registered at the end of
 * onCreate, after both views are looked up, and unregistered in onDestroy.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvotra.cjszgj.myview.BatteryView;
import com.valvotra.cjszgj.utils.AppUtil;

/**
 * 快速充电：显示并跟随电池电量
 */
public class BatteryActivity extends Activity implements View.OnClickListener {
    private BatteryView batteryView;
    private TextView txtLevel;
    /**
     * Runs on the main thread, so it can set both views directly.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Scales the raw level to a percent with integer division, which rounds down: level 23
            // of scale 50 gives 2300 / 50 = 46, shown as "46%".
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryView.setNum(level);
            txtLevel.setText(level + "%");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        if (AppUtil.translucentStatus(this)) {
            findViewById(R.id.layout_top).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        batteryView = (BatteryView) findViewById(R.id.battery);
        txtLevel = (TextView) findViewById(R.id.txt1);
        // This broadcast is sticky, so registering delivers the current level at once instead of
        // waiting for the next change.
        registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
