/*
 * Scans fixed QQ storage folders on five background threads and shows the size of cache, image,
 * video, voice and apk files, with a one-tap delete for the cache. Each onResume clears the five
 * lists and totals and starts one thread per category. Each thread posts a message whose handler
 * case sums the file lengths on the main thread and updates its label. The scanning flag and the
 * task counter keep a new scan from starting until all five messages have arrived. Tapping a
 * category row opens LtcswjActivity on a tab, and two native ads fill the content layouts.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QQzqActivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    private Intent intent;
    /**
     * Holds every regular file under the cache folders and is read by handler case 0 and by the
     * delete in onClick. Its entries, like those in the four public lists, are maps with the
     * absolute path under "file" and "chose" set to "0".
     */
    private List<Map<String, String>> cacheData = new ArrayList<Map<String, String>>();
    /**
     * Public and static, so these lists outlive the activity instance and can be reached from
     * outside it. onResume clears them before each scan.
     */
    public static List<Map<String, String>> imageData = new ArrayList<Map<String, String>>();
    public static List<Map<String, String>> videoData = new ArrayList<Map<String, String>>();
    public static List<Map<String, String>> voiceData = new ArrayList<Map<String, String>>();
    public static List<Map<String, String>> fileData = new ArrayList<Map<String, String>>();
    /**
     * Per-category byte totals summed in handler. all is their running sum, shown in wxLj and
     * txtUnit.
     */
    private long cacheTotal, imageTotal, voiceTotal, videoTotal, fileTotal, all;// 总缓存值
    /**
     * Number of scan threads that have reported in the current scan. It reaches 5 when every
     * category is done.
     */
    private int task;
    /**
     * True from the start of a scan until the fifth report arrives.
     */
    private boolean scanning;
    private TextView txt1, txt2, txt3, txt4, txt5, wxLj, txtUnit;
    private ProgressDialog progressDialog;
    private LinearLayout linearLayout, linearLayout1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_qqzq);
        initView();
    }

    private void initView() {
        // The dialog is created only here, so it covers only the first scan. Later scans started
        // from onResume run without it.
        progressDialog = ProgressDialog.show(this, null, "正在扫描，请稍等...", false);
        if (AppUtil.translucentStatus(this)) {
            // With a translucent status bar, the title bar grows by the status bar height on top
            // of its 50 dp.
            findViewById(R.id.layout_title).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        wxLj = (TextView) findViewById(R.id.wx_lj);
        txtUnit = (TextView) findViewById(R.id.txt_unit);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        txt3 = (TextView) findViewById(R.id.txt3);
        txt4 = (TextView) findViewById(R.id.txt4);
        txt5 = (TextView) findViewById(R.id.txt5);
        txt1.setOnClickListener(this);
        findViewById(R.id.to_sp).setOnClickListener(this);
        findViewById(R.id.to_yy).setOnClickListener(this);
        findViewById(R.id.to_tp).setOnClickListener(this);
        findViewById(R.id.to_wj).setOnClickListener(this);
        findViewById(R.id.glnr).setOnClickListener(this);
        if(AppUtil.SHOWAD) {
            NativeExpressAD ad = new NativeExpressAD(this, new ADSize(340, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID, this);
            // Requests two ads, matching the two layouts onADLoaded can fill.
            ad.loadAD(2);
        }
        linearLayout=(LinearLayout)findViewById(R.id.layout_content);
        linearLayout1=(LinearLayout)findViewById(R.id.layout_content1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.txt1:
                // Shows the total minus the cache share before deleting. cacheTotal and cacheData
                // stay unchanged until the next scan, so a second tap shows the same figure and
                // retries the same paths. The label is set to the cleared text whatever delete()
                // returns.
                StorageUtil.convertStorage(all - cacheTotal, wxLj, txtUnit);
                for (int i = 0; i < cacheData.size(); i++) {
                    File file = new File(cacheData.get(i).get("file"));
                    file.delete();
                }
                txt1.setText("已经清理");
                break;
            case R.id.to_tp:
            case R.id.to_sp:
            case R.id.to_yy:
            case R.id.to_wj:
            case R.id.glnr:
                // The five rows share one target with type 1. glnr opens the same tab 0 as to_tp.
                intent = new Intent(this, LtcswjActivity.class);
                intent.putExtra("type", 1);
                // 图片、视频、语音、文件各自打开对应的标签页
                intent.putExtra("tab", v.getId() == R.id.to_sp ? 1 : v.getId() == R.id.to_yy ? 2 : v.getId() == R.id.to_wj ? 3 : 0);
                startActivity(intent);
                break;

        }
    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        // 上一轮扫描未结束时不重扫，免得两轮线程同时清空和填充列表
        if (scanning) {
            super.onResume();
            return;
        }
        scanning = true;
        // Lists and totals are reset on the main thread before the threads start, so each scan
        // begins from empty. Without the reset, a resume would add the same files and sizes a
        // second time.
        cacheData.clear();
        imageData.clear();
        videoData.clear();
        voiceData.clear();
        fileData.clear();
        all = 0;
        imageTotal = 0;
        cacheTotal = 0;
        voiceTotal = 0;
        videoTotal = 0;
        fileTotal = 0;
        super.onResume();
        // Cache scan. It walks seven fixed folders, skips any that do not exist, and reports as
        // message 0 once all of them are listed.
        new Thread() {
            public void run() {
                File file = new File("/sdcard/tencent/msflogs");
                if (file.exists()) {
                    ddwj(file);
                }
                File file1 = new File("/sdcard/tencent/MobileQQ/ArkApp/Cache");
                if (file1.exists()) {
                    ddwj(file1);
                }
                File file2 = new File("/sdcard/tencent/MobileQQ/diskcache");
                if (file2.exists()) {
                    ddwj(file2);
                }
                File file3 = new File("/sdcard/tencent/MobileQQ/log");
                if (file3.exists()) {
                    ddwj(file3);
                }
                File file4 = new File("/sdcard/tencent/tbs/backup");
                if (file4.exists()) {
                    ddwj(file4);
                }
                File file5 = new File("/sdcard/tencent/tbs_live_log");
                if (file5.exists()) {
                    ddwj(file5);
                }
                File file6 = new File("/sdcard/tencent/wtlogin");
                if (file6.exists()) {
                    ddwj(file6);
                }

                handler.sendEmptyMessage(0);
            }

            ;
        }.start();
        // Image scan over the photo folder and QQfile_recv, reported as message 1.
        new Thread() {
            public void run() {
                File file0 = new File("/sdcard/tencent/MobileQQ/photo");
                if (file0.exists()) {
                    tpdd(file0);
                }
                File file1 = new File("/sdcard/tencent/QQfile_recv");
                if (file1.exists()) {
                    tpdd(file1);
                }
                handler.sendEmptyMessage(1);
            }

            ;
        }.start();
        // The video, voice and apk threads each walk QQfile_recv separately. Each fills only its
        // own list and reports as message 2, 3 or 4.
        new Thread() {
            public void run() {
                File file = new File("/sdcard/tencent/QQfile_recv");
                if (file.exists()) {
                    spdd(file);
                }
                handler.sendEmptyMessage(2);
            }

            ;
        }.start();
        new Thread() {
            public void run() {
                File file = new File("/sdcard/tencent/QQfile_recv");
                if (file.exists()) {
                    yydd(file);
                }
                handler.sendEmptyMessage(3);
            }

            ;
        }.start();
        new Thread() {
            public void run() {
                File file = new File("/sdcard/tencent/QQfile_recv");
                if (file.exists()) {
                    wjdd(file);
                }
                handler.sendEmptyMessage(4);
            }

            ;
        }.start();
    }

    /**
     * Recursive walk that adds every non-directory to cacheData with no name filter. A directory
     * whose listFiles() returns null is skipped by the loop test.
     */
    private void ddwj(File parentDirectory) {
        if (parentDirectory.isDirectory()) {
            File[] files = parentDirectory.listFiles();

            for (int i = 0; files != null && i < files.length; i++) {
                ddwj(files[i]);
            }
        } else {
            Map<String, String> map = new HashMap<String, String>();
            map.put("file", parentDirectory.getAbsolutePath());
            map.put("chose", "0");
            cacheData.add(map);
        }
    }

    /**
     * Each case runs once per scan, after its thread has finished filling its list, so each list
     * is read here only after writing is done. Sizes come from one File.length() call per entry,
     * made on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Every case increments task, so the order in which the five threads report
                    // does not matter.
                    task++;
                    for (int i = 0; i < cacheData.size(); i++) {

                        cacheTotal = cacheTotal
                                + new File(cacheData.get(i).get("file"))
                                .length();

                    }
                    // A cache total of zero shows the cleared text instead of an offer to clean.
                    if (cacheTotal == 0) {
                        txt1.setText("已经清理");
                    } else {
                        txt1.setText("一键清理，可以释放"
                                + StorageUtil.convertStorage(cacheTotal));
                    }

                    all = all + cacheTotal;

                    break;
                case 1:
                    task++;
                    for (int i = 0; i < imageData.size(); i++) {

                        imageTotal = imageTotal
                                + new File(imageData.get(i).get("file"))
                                .length();

                    }
                    txt2.setText(StorageUtil.convertStorage(imageTotal));
                    all = all + imageTotal;
                    break;
                case 2:
                    task++;
                    for (int i = 0; i < videoData.size(); i++) {

                        videoTotal = videoTotal
                                + new File(videoData.get(i).get("file"))
                                .length();

                    }
                    txt4.setText(StorageUtil.convertStorage(videoTotal));
                    all = all + videoTotal;
                    break;
                case 3:
                    task++;
                    for (int i = 0; i < voiceData.size(); i++) {

                        voiceTotal = voiceTotal
                                + new File(voiceData.get(i).get("file"))
                                .length();

                    }
                    txt3.setText(StorageUtil.convertStorage(voiceTotal));
                    all = all + voiceTotal;
                    break;
                case 4:
                    task++;
                    for (int i = 0; i < fileData.size(); i++) {

                        fileTotal = fileTotal
                                + new File(fileData.get(i).get("file"))
                                .length();

                    }
                    txt5.setText(StorageUtil.convertStorage(fileTotal));
                    all = all + fileTotal;
                    break;

                default:
                    break;
            }
            Log.i("wo","task:"+task);
            // After the fifth report the counter and the scanning flag reset, which lets the next
            // onResume start a new scan, and the dialog is cancelled.
            if(task==5) {
                task=0;
                scanning = false;
                progressDialog.cancel();
            }
            // Runs on every message, so the large figure grows as each category reports.
            StorageUtil.convertStorage(all,wxLj, txtUnit);
        }
    };


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Adds files whose lowercased name ends in "mp3" to voiceData and also stores the bare file
     * name under "name".
     */
    private void yydd(File parentDirectory) {
        if (parentDirectory.isDirectory()) {
            File[] files = parentDirectory.listFiles();

            for (int i = 0; files != null && i < files.length; i++) {
                yydd(files[i]);
            }
        } else {
            if (parentDirectory.getName().toLowerCase()
                    .endsWith("mp3")) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("file", parentDirectory.getAbsolutePath());
                map.put("chose", "0");
                map.put("name", parentDirectory.getName());
                voiceData.add(map);
            }
        }
    }

    /**
     * Same walk for names ending in "apk", which go into fileData with a "name" key.
     */
    private void wjdd(File parentDirectory) {
        if (parentDirectory.isDirectory()) {
            File[] files = parentDirectory.listFiles();

            for (int i = 0; files != null && i < files.length; i++) {
                wjdd(files[i]);
            }
        } else {
            if (parentDirectory.getName().toLowerCase()
                    .endsWith("apk")) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("file", parentDirectory.getAbsolutePath());
                map.put("chose", "0");
                map.put("name", parentDirectory.getName());
                fileData.add(map);
            }
        }
    }

    /**
     * Collects names ending in "mp4" into videoData, without a "name" key.
     */
    private void spdd(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (int i = 0; files != null && i < files.length; i++) {
                spdd(files[i]);
            }
        } else {
            if (file.getName().toLowerCase().endsWith("mp4")) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("file", file.getAbsolutePath());
                map.put("chose", "0");
                videoData.add(map);
            }
        }
    }

    /**
     * Matches names ending in "jpg" or "png" after lowercasing, so "IMG.JPG" matches. Matches go
     * into imageData without a "name" key.
     */
    private void tpdd(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();

            for (int i = 0; files != null && i < files.length; i++) {
                tpdd(files[i]);
            }
        } else {
            if (file.getName().toLowerCase()
                    .endsWith("jpg")
                    || file.getName().toLowerCase().endsWith("png")) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("file", file.getAbsolutePath());
                map.put("chose", "0");
                imageData.add(map);
            }
        }

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Every returned ad is rendered, but only the first two are attached. The first goes to
        // layout_content and the second, if present, to layout_content1. Each layout is made
        // visible only when it receives an ad.
        if (list != null && list.size() >= 1) {
            for (int i = 0; i < list.size(); i++) {
                list.get(i).render();
            }
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.addView(list.get(0));
            if (list.size() > 1) {
                linearLayout1.setVisibility(View.VISIBLE);
                linearLayout1.addView(list.get(1));
            }
        }
    }

    /**
     * The remaining listener callbacks do nothing. With no ads, neither content layout is made
     * visible.
     */
    @Override
    public void onNoAD(AdError adError) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

    }

}
