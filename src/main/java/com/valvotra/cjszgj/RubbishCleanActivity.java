/*
 * Runs the cleaning result screen. When the intent brings a nonzero size and no type 1, one thread
 * walks external storage and posts each file path as the item being cleaned. A second thread
 * counts the shown size down to zero and changes the background color along the way. Message 3
 * then stops the walk and swaps the animation panel for the result panel. Meanwhile a news request
 * and a native ad load each post message 21, which merges news and ads into the list under the
 * result header. Worker threads touch the UI only through handler messages, and tapping a news row
 * opens it in WebActivity.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.Volley;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.valvotra.cjszgj.adapter.NewsAdapter;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.NetworkUtils;
import com.valvotra.cjszgj.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RubbishCleanActivity extends Activity implements AdapterView.OnItemClickListener, NativeExpressAD.NativeExpressADListener, View.OnClickListener {
    private View parent, parent2;
    /**
     * Read from the "size" extra, 0 if absent. The countdown and the non-type-1 result text
     * multiply it by 1024 before formatting, while the type 1 text formats it unchanged.
     */
    private long size;
    private TextView txtsize, txtzzql;
    private ListView listView;
    /**
     * news holds the parsed feed items. rows is rebuilt by message 21 and is what onItemClick
     * indexes, shifted by one for the list header.
     */
    private List<Map<String, Object>> rows = new ArrayList<>(), news = new ArrayList<>();
    /**
     * Every ad view handed to onADLoaded, kept so message 21 can mix them into the list.
     */
    private List<NativeExpressADView> ads = new ArrayList<>();
    /**
     * Assigned only on the scanning path and left null otherwise; onADLoaded checks layoutYs
     * before placing ads in them.
     */
    private LinearLayout layoutYs, layoutYs1;
    private SharedPreferences preferences;
    /**
     * Built while the activity is constructed on the UI thread, so messages from the scan and
     * countdown threads are handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Rebuilds rows from the news items and the loaded ads; it runs
                // both when news arrives and when ads arrive, so whichever comes second produces
                // the mixed list.
                case 21://跟新列表内容
                    rows = new ArrayList<>();
                    rows.addAll(news);
                    if (news.size() != 0 && ads.size() != 0) {
                        // Example with 10 news items and 4 ads: ad 0 goes in at 0, ad 1 at 3 and
                        // ad 2 at 6, each insert shifting the later items. rows then has 13
                        // entries, so ad 3 goes in at 12 (12 <= 13), leaving 14.
                        for (int i = 0; i < ads.size(); i++) {
                            Map<String, Object> adRow = new HashMap<>();
                            adRow.put("type", ads.get(i));
                            if (i < 3) {
                                if (i * 3 < rows.size()) {
                                    rows.add(3 * i, adRow);
                                }
                            } else {
                                // Later ads are inserted only when 4*i falls inside the list.
                                if (4 * i <= rows.size()) {
                                    rows.add(4 * i, adRow);
                                }
                            }
                        }

                        // Ad entries carry the ad view under "type", which is how the adapter and
                        // onItemClick tell them from news.
                        listView.setAdapter(new NewsAdapter(rows, RubbishCleanActivity.this));
                    } else if (news.size() != 0 && ads.size() == 0) {
                        // With no ads, news backs the adapter directly. rows still holds the same
                        // items in the same order, so the indexes in onItemClick match. With ads
                        // but no news, no adapter is set and only the header shows.
                        listView.setAdapter(new NewsAdapter(news, RubbishCleanActivity.this));
                    }
                    break;
                case 0:
                    // The countdown sends the remaining amount in the same unit as size; it is
                    // scaled by 1024 here, as the result text is.
                    long size = (long) msg.obj * 1024;
                    txtsize.setText(StorageUtil.convertStorage(size));
                    break;


                case 1:
                    // Sent at the halfway point of the countdown.
                    parent.setBackgroundColor(getResources().getColor(R.color.color2));
                    break;
                case 2:
                    // Sent at four-fifths of the countdown.
                    parent.setBackgroundColor(getResources().getColor(R.color.mainColor));
                    break;
                case 3:
                    // scanFiles checks this flag on every call, so the storage walk ends here even
                    // if it has not visited every file.
                    scanDone = true;
                    txtsize.setText(StorageUtil.convertStorage(0));
                    // A one-second pause keeps the zero on screen before the stored "ljwj" value
                    // is reset and the result panel replaces the animation.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            preferences.edit().putLong("ljwj", 0).commit();
                            parent.setVisibility(View.GONE);
                            parent2.setVisibility(View.VISIBLE);
                            layoutYs.removeAllViews();
                            layoutYs1.removeAllViews();
                        }
                    }, 1000);

                    break;
                case 4:
                    // Shows the path the storage walk has just reached.
                    txtzzql.setText("正在清理：" + msg.obj);
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rubbish_clean);
        initView();

        // The news request starts at once and runs independently of the scan and the countdown.
        getData();
    }

    private void initView() {
        if (AppUtil.translucentStatus(this)) {
            // With a translucent status bar, the top bar grows by the status bar height so its 50
            // dp content sits below it.
            findViewById(R.id.layout_top).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
        }
        preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
        size = getIntent().getLongExtra("size", 0);
        txtsize = (TextView) findViewById(R.id.size);
        txtzzql = (TextView) findViewById(R.id.zzql);
        parent = findViewById(R.id.parent);
        parent2 = findViewById(R.id.parent2);
        findViewById(R.id.image_back).setOnClickListener(this);
        View view = getLayoutInflater().inflate(R.layout.result_head, null);
        TextView textView = (TextView) view.findViewById(R.id.yjsf);
        // Sjjsctivity sends type 1 after its own cleaning pass. That path shows the result panel
        // at once, with no scan or countdown.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 1) {
            parent.setVisibility(View.GONE);
            parent2.setVisibility(View.VISIBLE);
            textView.setText("已经释放" + StorageUtil.convertStorage(size) + "空间");

        } else {
            // A size of 0, which is also the value when the extra is absent, skips the animation
            // entirely.
            if (size == 0) {
                textView.setText("手机已经很干净了");
                parent.setVisibility(View.GONE);
                parent2.setVisibility(View.VISIBLE);
            } else {
                layoutYs = (LinearLayout) findViewById(R.id.layout_ys);
                layoutYs1 = (LinearLayout) findViewById(R.id.layout_ys1);
                // The walk runs off the UI thread and reports only through message 4, and it
                // changes nothing on disk.
                new Thread() {
                    @Override
                    public void run() {
                        File pathRoot = Environment.getExternalStorageDirectory();
                        scanFiles(pathRoot);
                    }
                }.start();
                // Counts the displayed size down to zero in 10 ms steps
                new Thread() {
                    public void run() {
                        // Duration is size/100000 rounded down, times 100, in 10 ms ticks.
                        // Example: size 250000 gives jishu 200, totalTime 2000 ms, number 1250 per
                        // tick. A size below 100000 makes totalTime 0, and the countdown ends at once.
                        long jishu = (int) (size / (100 * 1000));
                        jishu *= 100;
                        int totalTime = (int) (jishu * 10);
                        long number = totalTime == 0 ? size : size / (totalTime / 10);
                        long counted = 0;
                        int time = 0;
                        while (time < totalTime) {
                            time += 10;
                            try {
                                Thread.sleep(10);
                            } catch (Exception e) {
                            }
                            // totalTime is always a multiple of 1000, so time, stepping by 10,
                            // lands exactly on the half and four-fifths marks. With totalTime
                            // 2000, color 1 is sent at 1000 ms and color 2 at 1600 ms.
                            if (time == totalTime / 2) {
                                handler.sendEmptyMessage(1);
                            }
                            counted += number;
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            message.obj = size - counted;
                            Log.i("wo", "" + counted);
                            // Only every tenth tick, once per 100 ms, updates the text. Integer
                            // division in number can leave a small remainder unsubtracted, and
                            // message 3 then shows 0.
                            if (time / 10 % 10 == 0)
                                handler.sendMessage(message);
                            if (time == totalTime / 5 * 4) {
                                handler.sendEmptyMessage(2);
                            }
                        }
                        // Sent once the countdown ends. It stops the walk and schedules the switch
                        // to the result panel.
                        handler.sendEmptyMessage(3);
                    }
                }.start();
                textView.setText("已经释放" + StorageUtil.convertStorage(size*1024) + "空间");
                // Stores the time of this cleaning run under "t1".
                preferences.edit().putLong("t1", System.currentTimeMillis()).commit();
            }
        }
        listView = (ListView) findViewById(R.id.listview);
        // The header is added before any adapter, so list position 0 is the header and onItemClick
        // subtracts one.
        listView.addHeaderView(view);
        listView.setOnItemClickListener(this);
        if (AppUtil.SHOWAD) {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID, this);
            // Requests up to 10 ads; results come back through onADLoaded or onNoAD on this
            // activity.
            nativeExpressAD.loadAD(10);
        }
    }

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

    /**
     * Fetches the news items into news and then posts what 21. A parse failure still shows the
     * items read before it; a network failure leaves the list without news, and the error is not
     * reported.
     */
    private void getData() {
        // Each item becomes a map keyed as NewsAdapter and onItemClick read it, and onSuccess
        // always ends by posting message 21.
        NetworkUtils.access("http://newswifiapi.dfshurufa.com/newspool/topnews?qid=YOUR_QID", null,
                Volley.newRequestQueue(this), new NetworkUtils.OnResponse() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int length = jsonArray.length();
                            JSONObject jsonObject1;
                            for (int i = 0; i < length; i++) {
                                Map<String, Object> t = new HashMap<>();
                                jsonObject1 = jsonArray.getJSONObject(i);
                                t.put("title", jsonObject1.getString("title"));
                                t.put("date", jsonObject1.getString("date"));
                                t.put("url", jsonObject1.getString("url"));
                                // optString gives an empty string for a missing thumbnail, while
                                // the getString fields throw and end parsing.
                                t.put("thumbnail_pic_s", jsonObject1.optString("thumbnail_pic_s"));
                                t.put("thumbnail_pic_s2", jsonObject1.optString("thumbnail_pic_s2"));
                                t.put("thumbnail_pic_s3", jsonObject1.optString("thumbnail_pic_s3"));
                                t.put("author_name", jsonObject1.getString("author_name"));
                                // "r" is the thumbnail width/height ratio, stored as a string. A
                                // missing or non-numeric field throws and ends the loop, but items
                                // already added stay in news and are shown.
                                t.put("r", Float.parseFloat(jsonObject1.getString("thumbnail_pic_w")) / Float.parseFloat(jsonObject1.getString("thumbnail_pic_h")) + "");
                                news.add(t);
                            }
                        } catch (Exception e) {
                        }
                        handler.sendEmptyMessage(21);
                    }

                    @Override
                    public void onFail() {
                    }
                }, Request.Method.GET);
    }

    /**
     * Set by message 3 on the UI thread and read by the scan thread at the start of each scanFiles
     * call.
     */
    private boolean scanDone;

    /**
     * Depth-first walk. Directories recurse into their children, and a directory whose listing
     * returns null is skipped. Each regular file costs a 20 ms pause followed by a message 4
     * carrying its absolute path.
     */
    private void scanFiles(File dir) {

        if (scanDone) {
            return;
        }

        if (dir.isDirectory()) {
            File[] fileList = dir.listFiles();
            if (fileList != null) {
                for (File file : fileList) {
                    scanFiles(file);
                }
            }
        } else {
            try {
                Thread.sleep(20);
            } catch (Exception e) {
            }
            Message message = handler.obtainMessage();
            message.what = 4;
            message.obj = dir.getAbsolutePath();
            handler.sendMessage(message);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // rows starts empty and is filled by message 21, so a tap before any news or ad arrives
        // opens nothing.
        if (rows.size() > 0) {
            // Position 0 is the header row, so it opens nothing.
            if (position > 0) {
                Map<String, Object> t = rows.get(position - 1);
                // Ad entries carry a "type" value and are not opened.
                if (t.get("type") != null) return;
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", t.get("url").toString());
                intent.putExtra("title", t.get("title").toString());
                // Passes type 10 to WebActivity along with the item's url and title.
                intent.putExtra("type", 10);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        Log.i("wo", "onNoAD" + adError.getErrorMsg());
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // At least two ads are needed to fill both containers, and they are placed only on the
        // scanning path, where layoutYs exists.
        if (list != null && list.size() >= 2) {
            if (layoutYs != null) {
                list.get(0).render();
                layoutYs.addView(list.get(0));
                list.get(1).render();
                layoutYs1.addView(list.get(1));
            }
        }
        // All delivered ads go into ads, and message 21 then rebuilds the list with them.
        if (list != null)
            ads.addAll(list);
        handler.sendEmptyMessage(21);
        Log.i("wo", "onADLoaded" + list.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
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
