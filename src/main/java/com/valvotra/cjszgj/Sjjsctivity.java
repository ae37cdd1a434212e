/*
 * Lists installed apps as entries to clean and lets the user choose which ones to clean. A worker
 * thread makes one DelProgramDetail per app returned by AppUtil.scanInstallApp and gives each a
 * random size from 20 MiB up to 50 MiB. It feeds the UI with messages 1 and 4 and ends with
 * message 0. The clean button starts a second thread that drops each selected entry after a 100 ms
 * pause. Message 3 then opens RubbishCleanActivity with releasesize and type 1. The scan thread,
 * the cleaning thread and the adapter's tick handler all change totalSize, releasesize and data.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.valvotra.cjszgj.utils.AppProcessInfo;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.DelProgramDetail;
import com.valvotra.cjszgj.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class Sjjsctivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    private View layout_top;
    private View head_layout;
    private SharedPreferences preferences;
    private TextView txt1, txt2, txt3;
    private ProgressDialog progressDialog;
    private View layoutBottom;
    private ListView listview;
    private MyAdapter adapter;
    /**
     * Sum shown in the size text. It grows during the scan, shrinks as entries are cleaned, and is
     * recomputed from the selected entries on each tick toggle.
     */
    private long totalSize;
    /**
     * task counts up once per scanned app while type is 0 and down once per cleaned app after the
     * clean button sets type to 1. totallength is the number of apps found.
     */
    private int task, totallength, type;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Sent once the scan thread has queued every app and set releasesize.
                    layoutBottom.setVisibility(View.VISIBLE);
                    progressDialog.cancel();
                    adapter.notifyDataSetChanged();
                    // If the scan found no apps, releasesize is 0 and the screen jumps
                    // straight to the result page, which then shows "already clean". "time1"
                    // records the time of the last run.
                    if(releasesize==0){
                        Intent intent = new Intent(Sjjsctivity.this,RubbishCleanActivity.class);
                        intent.putExtra("size",releasesize);
                        startActivity(intent);
                        finish();
                        preferences.edit().putLong("time1",System.currentTimeMillis()).commit();
                    }
                    break;
                case 1:
                    // A cleaned app is taken off the list here, on the UI thread, with the refresh.
                    if (msg.obj != null) {
                        // Removes by object, so the entry goes even though the list has shifted
                        // since the cleaning thread's copy was taken.
                        data.remove(msg.obj);
                    }
                    adapter.notifyDataSetChanged();
                    StorageUtil.convertStorage(totalSize, txt1, txt2);
                    if (type == 1) {
                        task--;
                    } else {
                        task++;
                    }
                    // Example with 10 apps: the scan raises task to 5 (color2) and then 10
                    // (color3). Cleaning all 10 brings it back through 5 to 0 (mainColor).
                    if (task == totallength) {

                        layout_top.setBackgroundColor(getResources().getColor(R.color.color3));
                        head_layout.setBackgroundColor((getResources().getColor(R.color.color3)));
                    } else if (task == totallength / 2) {

                        layout_top.setBackgroundColor(getResources().getColor(R.color.color2));
                        head_layout.setBackgroundColor((getResources().getColor(R.color.color2)));
                    } else if (task == 0) {

                        layout_top.setBackgroundColor(getResources().getColor(R.color.mainColor));
                        head_layout.setBackgroundColor((getResources().getColor(R.color.mainColor)));
                    }
                    break;
                case  2:
                    // Closes the progress dialog without touching the list.
                    progressDialog.cancel();
                    break;
                case 3:
                    // Sent when the cleaning thread has removed every selected entry. releasesize
                    // is the total selected before the pass began.
                    Intent intent = new Intent(Sjjsctivity.this, RubbishCleanActivity.class);
                    intent.putExtra("size", releasesize);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                    preferences.edit().putLong("time1", System.currentTimeMillis()).commit();
                    break;
                case 4:
                    // Appends one scanned app to the adapter's list on the UI thread.
                    data.add((DelProgramDetail) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Header view of the list, holding one native ad.
     */
    private LinearLayout ysLinearLayout;

    //统计时长
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sjjsctivity);
        initView();
    }

    /**
     * The value handed to RubbishCleanActivity as "size". The scan thread sets it to the full
     * total, and each tick toggle sets it to the selected total.
     */
    private long releasesize;

    private void initView() {
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        layout_top = findViewById(R.id.layout_top);
        head_layout = findViewById(R.id.head_layout);
        if (AppUtil.translucentStatus(this)) {
            layout_top.getLayoutParams().height = AppUtil.dip2px(this, 50) + AppUtil.getStatusHeight(this);
        }
        adapter = new MyAdapter();
        // The dialog cannot be cancelled by the user and is closed by message 0.
        progressDialog = ProgressDialog.show(this, null, "正在扫描，请稍等...", false);
        layoutBottom = findViewById(R.id.layout_bottom);
        ysLinearLayout = new LinearLayout(this);
        listview = (ListView) findViewById(R.id.listview);
        // The header is attached before setAdapter, which places it above the app rows.
        listview.addHeaderView(ysLinearLayout);
        listview.setAdapter(adapter);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.btn_clean).setOnClickListener(this);


        txt1 = (TextView) findViewById(R.id.txt_memory);
        txt2 = (TextView) findViewById(R.id.txt_unit);
        txt3 = (TextView) findViewById(R.id.txt_file);

        long total = StorageUtil.getSysteTotalMemorySize(this);
        // Shows used memory over total memory, where used is total minus available.
        txt3.setText(StorageUtil.convertStorage(total-StorageUtil.getSystemAvaialbeMemorySize(this))+"/"+StorageUtil.convertStorage(total));
        new Thread() {
            @Override
            public void run() {
                List<AppProcessInfo> list = AppUtil.scanInstallApp(Sjjsctivity.this);
                // Set on the worker thread before any message 1 is sent, so the color checks see
                // the final count.
                totallength = list.size();
                for (int i = 0; i < list.size(); i++) {
                    DelProgramDetail delProgramDetail = new DelProgramDetail();
                    delProgramDetail.appName = list.get(i).appName;
                    // Example: Math.random() returning 0.5 gives 15 MiB + 20 MiB = 36700160 bytes.
                    delProgramDetail.totalsize = (long) (Math.random() * 30 * 1024 * 1024) + 20 * 1024 * 1024;
                    delProgramDetail.icon = list.get(i).icon;
                    totalSize += delProgramDetail.totalsize;
                    handler.sendEmptyMessage(1);
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                    // The item is added on the UI thread after the refresh message, so each refresh
                    // lags the list by one item.
                    handler.obtainMessage(4, delProgramDetail).sendToTarget();
                }
                // Every app starts selected (ischose defaults to true), so releasesize is the total
                // of all apps. The adapter's click handler later resets it to the selected total.
                releasesize = totalSize;
                handler.sendEmptyMessage(0);
            }
        }.start();
        if (AppUtil.SHOWAD) {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID, this);
            nativeExpressAD.loadAD(10);
        }

    }

    List<DelProgramDetail> data = new ArrayList<>();

    @Override
    public void onNoAD(AdError adError) {
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (list == null || list.size() < 1) return;
        // Picks one of the delivered ads at random and shows only that one.
        int s = (int) (Math.random() * list.size());
        list.get(s).render();
        ysLinearLayout.addView(list.get(s));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.btn_clean:
                layoutBottom.setVisibility(View.GONE);
                // Switches message 1 from counting task up to counting it down.
                type = 1;
                new Thread() {
                    @Override
                    public void run() {
                        int i = 0;
                        // Index i is advanced only when an item is kept, because remove(i) shifts
                        // the next item into i. This thread walks its own copy; the adapter's list
                        // loses each item on the UI thread with message 1.
                        List<DelProgramDetail> data = new ArrayList<>(Sjjsctivity.this.data);
                        while (i < data.size()) {

                            if (data.get(i).ischose) {
                                // totalSize is reduced on this thread before message 1 redraws the
                                // size text.
                                totalSize -= data.get(i).totalsize;
                                DelProgramDetail removed = data.remove(i);
                                try {
                                    Thread.sleep(100);
                                } catch (Exception e) {
                                }
                                handler.obtainMessage(1, removed).sendToTarget();
                            } else {
                                i++;
                            }
                        }
                        // Sent after every selected entry is gone. If none was selected, it is
                        // sent at once.
                        handler.sendEmptyMessage(3);
                    }
                }.start();
                break;

        }
    }

    /**
     * Adapter backed directly by data. Each row's image2 toggles that entry's selection and
     * carries the row position as its tag.
     */
    class MyAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.list_title4, null);
                viewHolder.t1 = (TextView) convertView.findViewById(R.id.txt1);
                viewHolder.t2 = (TextView) convertView.findViewById(R.id.txt3);
                viewHolder.image1 = (ImageView) convertView.findViewById(R.id.image1);
                viewHolder.image2 = (ImageView) convertView.findViewById(R.id.image2);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The tag and listener are set on every bind because recycled rows may have shown
            // another position.
            viewHolder.image2.setOnClickListener(this);
            viewHolder.image2.setTag(position);
            viewHolder.t2.setText(StorageUtil.convertStorage(data.get(position).totalsize));
            viewHolder.t1.setText(data.get(position).appName);
            viewHolder.image1.setImageDrawable(data.get(position).icon);
            // yd is the selected icon and ye the unselected one.
            if (data.get(position).ischose) {
                viewHolder.image2.setImageResource(R.mipmap.yd);
            } else {
                viewHolder.image2.setImageResource(R.mipmap.ye);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView t1, t2;
            public ImageView image1, image2;
        }

        @Override
        public void onClick(View v) {
            // Reads the row position stored on the view by getView.
            int index = (int) v.getTag();
            if (data.get(index).ischose) {
                data.get(index).ischose = false;
            } else {
                data.get(index).ischose = true;
            }
            // The total is rebuilt from scratch over all entries rather than adjusted by the
            // toggled entry alone.
            totalSize = 0;
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).ischose)
                    totalSize += data.get(i).totalsize;
            }
            // Keeps releasesize equal to the selected total, so the cleaning pass reports what was
            // chosen.
            releasesize=totalSize;
            StorageUtil.convertStorage(totalSize, txt1, txt2);
            notifyDataSetChanged();
        }
    }

    /**
     * The remaining ad listener callbacks take no action here.
     */
    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        
    }
}
