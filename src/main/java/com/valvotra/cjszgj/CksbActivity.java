/*
 * Lists the devices held in the static WifiAjActivity.data list, bound in onCreate, as one
 * two-line row each with its "ip" value above its "mac" value; the back image finishes the
 * activity.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valvotra.cjszgj.utils.AppUtil;

/**
 * 查看设备：列出WiFi安检发现的设备的ip与mac
 */
public class CksbActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cksb);
        if (AppUtil.translucentStatus(this)) {
            // Grows the title bar by the status bar height plus 50dp when the status bar is
            // translucent.
            findViewById(R.id.layout_title).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        ((ListView) findViewById(R.id.listview)).setAdapter(new SimpleAdapter(this, WifiAjActivity.data,
                android.R.layout.simple_list_item_2, new String[]{"ip", "mac"},
                new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
