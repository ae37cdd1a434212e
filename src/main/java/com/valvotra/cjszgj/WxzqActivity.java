/*
 * Scans the MicroMsg folder on shared storage for five kinds of files (cache, images, videos,
 * voice and downloads) and shows the size of each plus a grand total. Every onResume that finds no
 * scan running clears the lists and starts five threads, one per kind. Each thread fills only its
 * own list, then sends a message numbered 0 to 4 to the main-thread handler, which sums the file
 * lengths and updates that kind's label and the total. After the fifth message the progress dialog
 * closes and a new scan is allowed. Tapping the cache label deletes the cached files; the other
 * entries open LtcswjActivity on a tab.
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

/**
 * 微信专清
 */
public class WxzqActivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    private LinearLayout linearLayout;
    private LinearLayout linearLayout1;
    private File rootfile;
    /**
     * Child folders of the root whose names are 32 or more characters long. The image, video and
     * voice scans look only inside these.
     */
    private List<File> wxgr = new ArrayList<>();
    /**
     * Each entry's "file" key holds an absolute path. Each list is filled by one background thread
     * and read on the main thread only after that thread's message arrives.
     */
    private List<Map<String, String>> cacheData = new ArrayList<>();
    private List<Map<String, String>> imageData = new ArrayList<>();
    private List<Map<String, String>> videoData = new ArrayList<>();
    private List<Map<String, String>> voiceData = new ArrayList<>();
    private List<Map<String, String>> fileData = new ArrayList<>();
    private TextView wxLj;
    private TextView txtUnit;
    /**
     * Sum of the five category totals, rebuilt on each scan and shown through wxLj and txtUnit.
     */
    private long all;
    private long cacheTotal;
    private long imageTotal;
    private long voiceTotal;
    private long videoTotal;
    private long fileTotal;
    /**
     * Number of categories reported in the current scan, from 0 to 5; it is reset to 0 when the
     * fifth arrives.
     */
    private int task;
    /**
     * True from the start of a scan until all five categories have reported; onResume starts no
     * new scan while it is set.
     */
    private boolean scanning;
    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;
    private TextView txt5;
    /**
     * Created on the main thread during construction, so handleMessage runs there and may touch
     * the views. Message numbers match the categories: 0 cache, 1 images, 2 videos, 3 voice, 4
     * downloads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://微信缓存
                    task++;
                    // Sizes are read here on the main thread, file by file; a path with no file
                    // behind it gives length 0.
                    for (int i = 0; i < cacheData.size(); i++) {
                        File file = new File(cacheData.get(i).get("file"));
                        cacheTotal += file.length();
                    }
                    // A zero cache total shows the cleaned text, so the label reads as done when
                    // there is nothing to delete.
                    if (cacheTotal == 0) {
                        txt1.setText("已经清理");
                    } else {
                        txt1.setText("一键清理，可以释放" + StorageUtil.convertStorage(cacheTotal));
                    }
                    all += cacheTotal;
                    break;
                // imageData also holds orphaned video thumbnails, so this total includes them.
                case 1://微信图片
                    task++;
                    for (int i = 0; i < imageData.size(); i++) {
                        File file = new File(imageData.get(i).get("file"));
                        imageTotal += file.length();
                    }
                    txt2.setText(StorageUtil.convertStorage(imageTotal));
                    all += imageTotal;
                    break;
                // Categories 2 and 3 are shown crosswise: videos go to txt4 and voice to txt3. Keep
                // this pairing if the labels move.
                case 2://视频
                    task++;
                    for (int i = 0; i < videoData.size(); i++) {
                        File file = new File(videoData.get(i).get("file"));
                        videoTotal += file.length();
                    }
                    txt4.setText(StorageUtil.convertStorage(videoTotal));
                    all += videoTotal;
                    break;
                case 3://语音
                    task++;
                    for (int i = 0; i < voiceData.size(); i++) {
                        File file = new File(voiceData.get(i).get("file"));
                        voiceTotal += file.length();
                    }
                    txt3.setText(StorageUtil.convertStorage(voiceTotal));
                    all += voiceTotal;
                    break;
                case 4://文件
                    task++;
                    for (int i = 0; i < fileData.size(); i++) {
                        File file = new File(fileData.get(i).get("file"));
                        fileTotal += file.length();
                    }
                    txt5.setText(StorageUtil.convertStorage(fileTotal));
                    all += fileTotal;
                    break;

            }
            Log.i("wo", "task:" + task);
            // The order of arrival does not matter, only the count of five. Ending the scan here
            // lets the next onResume rescan.
            if (task == 5) {
                task = 0;
                scanning = false;
                progressDialog.cancel();
            }
            // Runs on every message, so the displayed total climbs as each category arrives.
            StorageUtil.convertStorage(all, wxLj, txtUnit);
        }
    };
    private Intent intent;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wxzq);
        initView();
    }

    private void initView() {
        // Shown before anything else and closed by the handler after the fifth category. The early
        // returns below leave it open until then, since onResume still runs the scan.
        progressDialog = ProgressDialog.show(this, null, "正在扫描，请稍等...", false);
        if (AppUtil.translucentStatus(this)) {
            findViewById(R.id.layout_title).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        wxLj = findViewById(R.id.wx_lj);
        txtUnit = findViewById(R.id.txt_unit);
        txt1 = findViewById(R.id.txt1);
        txt2 = findViewById(R.id.txt2);
        txt3 = findViewById(R.id.txt3);
        txt4 = findViewById(R.id.txt4);
        txt5 = findViewById(R.id.txt5);
        txt1.setOnClickListener(this);
        findViewById(R.id.to_sp).setOnClickListener(this);
        findViewById(R.id.to_yy).setOnClickListener(this);
        findViewById(R.id.to_tp).setOnClickListener(this);
        findViewById(R.id.to_wj).setOnClickListener(this);
        findViewById(R.id.glnr).setOnClickListener(this);
        // Tries the lower-case folder first, then the capitalised one; if neither exists, rootfile
        // keeps the second path.
        rootfile = new File("/sdcard/tencent/MicroMsg");
        if (!rootfile.exists()) {
            rootfile = new File("/sdcard/Tencent/MicroMsg");
            if (!rootfile.exists()) {
                // When the root is missing or cannot be listed, initView stops here: wxgr stays
                // empty, no ads are loaded and the ad containers are never looked up. onResume
                // still scans, and every total comes out 0.
                return;
            }
        }
        File[] list = rootfile.listFiles();
        if (list == null) {
            return;
        }
        for (int i = 0; i < list.length; i++) {
            File file = list[i];
            // Only long names are kept; shorter entries under the root are ignored by the
            // per-folder scans.
            if (file.getName().length() >= 32) {
                wxgr.add(file);
            }
        }
        //广点通
        if (AppUtil.SHOWAD) {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(this, new ADSize(340, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID, this);
            nativeExpressAD.loadAD(2);
        }
        linearLayout = findViewById(R.id.layout_content);
        linearLayout1 = findViewById(R.id.layout_content1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back://返回
                finish();
                break;
            case R.id.txt1://清理微信缓存
                // The shown total drops by the cache size before deletion, while all and
                // cacheTotal keep their values until the next scan resets them.
                StorageUtil.convertStorage(all - cacheTotal, wxLj, txtUnit);
                for (int i = 0; i < cacheData.size(); i++) {
                    File file = new File(cacheData.get(i).get("file"));
                    // Only files are deleted, and the cache folders stay. The loop runs on the
                    // main thread.
                    file.delete();
                }
                txt1.setText("已经清理");
                break;
            case R.id.to_tp:
            case R.id.to_sp:
            case R.id.to_yy:
            case R.id.to_wj:
            case R.id.glnr:
                intent = new Intent(this, LtcswjActivity.class);
                // type is 0 for every entry. The tab is 1 for to_sp, 2 for to_yy and 3 for to_wj,
                // while to_tp and glnr both give 0.
                intent.putExtra("type", 0);
                // 图片、视频、语音、文件各自打开对应的标签页
                intent.putExtra("tab", v.getId() == R.id.to_sp ? 1 : v.getId() == R.id.to_yy ? 2 : v.getId() == R.id.to_wj ? 3 : 0);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        // onResume runs after onCreate and on every return. Lists and totals are reset before the
        // threads start so a rescan does not double-count; a scan still running is left to finish.
        MobclickAgent.onResume(this);
        if (scanning) {
            // super.onResume must be called on every path or Android throws, so the early return
            // calls it too.
            super.onResume();
            return;
        }
        scanning = true;
        cacheData.clear();
        imageData.clear();
        videoData.clear();
        voiceData.clear();
        fileData.clear();
        all = 0;
        cacheTotal = 0;
        imageTotal = 0;
        voiceTotal = 0;
        videoTotal = 0;
        fileTotal = 0;
        super.onResume();
        // Cache thread: collects everything under five fixed subfolders of the root, then sends
        // message 0.
        new Thread() {
            public void run() {
                ddwj(new File(rootfile, "xlog"));//微信缓存
                ddwj(new File(rootfile, "Cache"));//微信缓存
                ddwj(new File(rootfile, "crash"));//微信缓存
                ddwj(new File(rootfile, "diskcache"));//微信缓存
                ddwj(new File(rootfile, "FailMsgFileCache"));//微信缓存
                handler.sendEmptyMessage(0);
            }
        }.start();
        new Thread() {
            public void run() {
                if (wxgr.size() != 0) {
                    for (int i = 0; i < wxgr.size(); i++) {
                        tpdd(new File(wxgr.get(i), "image2"));
                        tpdd(new File(wxgr.get(i), "image"));
                    }
                }
                // Second pass over each video folder: a jpg whose matching mp4 is gone is counted
                // as an image. The name is rebuilt by dropping the last four characters, so
                // 123.jpg checks 123.mp4; the match is endsWith("jpg"), with no dot.
                for (int i = 0; i < wxgr.size(); i++) {//获取视频预览图
                    File file1 = new File(wxgr.get(i), "video");
                    File[] list = file1.listFiles();
                    for (int j = 0; list != null && j < list.length; j++) {
                        String path = list[j].getAbsolutePath();
                        if (path.endsWith("jpg")) {
                            File file2 = new File(path.substring(0, path.length() - 4) + ".mp4");
                            if (!file2.exists()) {//预览图对应的视频不存在
                                Map<String, String> map = new HashMap<>();
                                map.put("file", path);
                                map.put("chose", "0");
                                imageData.add(map);
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
        // Video thread: fills videoData through spdd and sends message 2. It runs in parallel with
        // the image thread, which also lists the video folders.
        new Thread() {
            public void run() {
                if (wxgr.size() != 0) {
                    for (int i = 0; i < wxgr.size(); i++) {
                        spdd(new File(wxgr.get(i), "video"));
                    }
                }
                handler.sendEmptyMessage(2);
            }
        }.start();
        // Voice thread: collects every file under each wxgr folder's voice2 subfolder, then sends
        // message 3.
        new Thread() {
            public void run() {
                if (wxgr.size() != 0) {
                    for (int i = 0; i < wxgr.size(); i++) {
                        yydd(new File(wxgr.get(i), "voice2"));
                    }
                }
                handler.sendEmptyMessage(3);
            }
        }.start();
        // Download thread: walks the Download folder under the root itself, not inside the wxgr
        // folders, then sends message 4.
        new Thread() {
            public void run() {
                wjdd(new File(rootfile, "Download"));
                handler.sendEmptyMessage(4);
            }
        }.start();
    }

    /**
     * Recursively adds every regular file under the path to cacheData. listFiles() returning null,
     * for unreadable or vanished folders, is skipped.
     */
    private void ddwj(File file) {//微信缓存
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                ddwj(files[i]);
            }
        } else {
            // A path that does not exist is not a directory, so it lands here as an entry with
            // length 0. yydd and wjdd behave the same way.
            Map<String, String> map = new HashMap<>();
            map.put("file", file.getAbsolutePath());
            cacheData.add(map);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the Umeng call in onResume so analytics can time this screen's session.
        MobclickAgent.onPause(this);
    }

    /**
     * Same walk as ddwj, collecting into voiceData.
     */
    private void yydd(File file) {//微信语音
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                yydd(files[i]);
            }
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("file", file.getAbsolutePath());
            voiceData.add(map);
        }
    }

    /**
     * Same walk as ddwj, collecting into fileData.
     */
    private void wjdd(File file) {//文件
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                wjdd(files[i]);
            }
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("file", file.getAbsolutePath());
            fileData.add(map);
        }
    }

    /**
     * Only names ending in mp4 are kept. The icon path swaps the last four characters for .jpg, so
     * a.mp4 gets a.jpg whether or not that file exists.
     */
    private void spdd(File file) {//微信视频
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                spdd(files[i]);
            }
        } else {
            if (file.getName().endsWith("mp4")) {//视频文件及其预览图
                Map<String, String> map = new HashMap<>();
                map.put("file", file.getAbsolutePath());
                String name = file.getAbsolutePath();
                File file3 = new File(name.substring(0, name.length() - 4) + ".jpg");
                map.put("icon", file3.getAbsolutePath());
                videoData.add(map);
            }
        }
    }

    /**
     * Only files whose names are at least 32 characters are counted. Entries get "chose" set to
     * "0", like the thumbnails added in the image thread.
     */
    private void tpdd(File file) {//微信图片
        if (file.isDirectory()) {
            File[] files1 = file.listFiles();
            for (int i = 0; files1 != null && i < files1.length; i++) {
                tpdd(files1[i]);
            }
        } else {//微信图片缓存
            if (file.getName().length() >= 32) {
                Map<String, String> map = new HashMap<>();
                map.put("file", file.getAbsolutePath());
                map.put("chose", "0");
                imageData.add(map);
            }
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        // Renders every returned ad but shows only the first two, one per container; both
        // containers are made visible before the ads are added.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).render();
        }
        linearLayout.setVisibility(View.VISIBLE);
        linearLayout1.setVisibility(View.VISIBLE);
        linearLayout.addView(list.get(0));
        linearLayout1.addView(list.get(1));
    }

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

    @Override
    public void onNoAD(AdError adError) {

    }
}
