/*
 * Runs a timed Wi-Fi device scan screen. Six result rows start as spinning placeholders and are
 * revealed one per second; the kernel ARP table is then parsed into the shared static data list,
 * and the device count is shown. At creation the phone's Wi-Fi IPv4 address is worked out, and one
 * UDPThread is started for each host number 2 to 254 under the same prefix, running alongside the
 * reveal. The counter task drives both the reveal sequence and the device button, which opens
 * CksbActivity only after the ARP read. When ads are enabled, two native ads are requested into
 * the gdt layout.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.UDPThread;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WifiAjActivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    /**
     * Index i of imageviews, views and animationDrawable belongs to the same result row. All three
     * arrays have six slots, matching the indices 0 to 5 that the reveal runnable walks through.
     */
    private ImageView[] imageviews = new ImageView[6];
    private View[] views = new View[6];
    private AnimationDrawable[] animationDrawable = new AnimationDrawable[6];
    /**
     * Created on the main thread, so the posted runnables run there too, and readArp may set text
     * views directly.
     */
    private Handler handler = new Handler();
    private int task = 0;
    /**
     * Static, so it outlives this screen and is shared by every instance; initView clears it so a
     * new scan does not add to the last scan's rows. Each entry has the keys "ip" and "mac".
     */
    public static List<Map<String, String>> data = new ArrayList<>();
    private TextView txtcksb;
    private TextView txtfxsb;
    private LinearLayout layoutgdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_aj);
        initView();
        getNetworkInfo();
    }

    private void initView() {
        data.clear();
        if (AppUtil.translucentStatus(this)) {
            // With a translucent status bar the title bar extends under it, so its height is the
            // status bar height plus 50 dp.
            findViewById(R.id.layout_title).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
        }
        findViewById(R.id.image_back).setOnClickListener(this);
        txtcksb = findViewById(R.id.cksb);
        txtfxsb = findViewById(R.id.fxsb);
        txtcksb.setOnClickListener(this);
        views[0] = findViewById(R.id.layout1);
        views[1] = findViewById(R.id.layout2);
        views[2] = findViewById(R.id.layout3);
        views[3] = findViewById(R.id.layout4);
        views[4] = findViewById(R.id.layout5);
        views[5] = findViewById(R.id.layout6);
        imageviews[0] = findViewById(R.id.loding1);
        imageviews[1] = findViewById(R.id.loding2);
        imageviews[2] = findViewById(R.id.loding3);
        imageviews[3] = findViewById(R.id.loding4);
        imageviews[4] = findViewById(R.id.loding5);
        imageviews[5] = findViewById(R.id.loding6);
        // Each placeholder's drawable must be an AnimationDrawable from the layout, or the cast
        // fails. All six spin until their row is revealed.
        animationDrawable[0] = (AnimationDrawable) imageviews[0].getDrawable();
        animationDrawable[0].start();
        animationDrawable[1] = (AnimationDrawable) imageviews[1].getDrawable();
        animationDrawable[1].start();
        animationDrawable[2] = (AnimationDrawable) imageviews[2].getDrawable();
        animationDrawable[2].start();
        animationDrawable[3] = (AnimationDrawable) imageviews[3].getDrawable();
        animationDrawable[3].start();
        animationDrawable[4] = (AnimationDrawable) imageviews[4].getDrawable();
        animationDrawable[4].start();
        animationDrawable[5] = (AnimationDrawable) imageviews[5].getDrawable();
        animationDrawable[5].start();
        // Timeline: the first run, 2 s after creation, reveals row 0, and each run re-posts itself
        // 1 s later, so rows 0 to 5 appear at 2 s to 7 s. The run at 8 s sees task 6, reads the
        // ARP table and does not re-post, which ends the loop.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (task > 5) {
                    handler.removeCallbacks(this);
                    //读取arp表
                    readArp();
                    task++;
                    return;
                }
                // Re-posting before the reveal keeps the 1 s cadence. The task > 5 branch returns
                // before this line, so the last run schedules nothing.
                handler.postDelayed(this, 1000);
                // task is the index of the row to reveal; it reaches 6 when all rows are shown and
                // 7 once readArp has run, which the device button checks.
                animationDrawable[task].stop();
                imageviews[task].setVisibility(View.GONE);
                views[task].setVisibility(View.VISIBLE);
                task++;
            }
        }, 2000);
        layoutgdt = findViewById(R.id.gdt);
        // loadAD(2) asks for two ads, and onADLoaded shows them only when at least two come back.
        // 340 is the ad width, and the height follows the content.
        if (AppUtil.SHOWAD) {
            NativeExpressAD nativeExpressAD = new NativeExpressAD(this, new ADSize(340, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID, this);
            nativeExpressAD.loadAD(2);
        }
    }

    /**
     * Any failure, including a missing Wi-Fi service, ends silently: no UDP threads start, and the
     * screen still finishes its timed reveal and ARP read.
     */
    private void getNetworkInfo() {
        try {
            WifiManager wm = null;
            try {
                wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            } catch (Exception e) {
            }
            // With Wi-Fi off there is no local subnet to probe, so nothing is started.
            if (wm == null || !wm.isWifiEnabled()) return;
            WifiInfo info = wm.getConnectionInfo();
            String curIP = "";
            // When getRssi reports -200, curIP stays empty and discover returns without starting
            // threads.
            if (info.getRssi() != -200) {
                curIP = getWifiIPAddress(info.getIpAddress());// 当前ip地址
            }
            discover(curIP);
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * WifiManager packs the IPv4 address with the first octet in the lowest byte, so the bytes are
     * taken low to high. Example: 0x6401A8C0 gives C0, A8, 01, 64, which is 192.168.1.100. A zero
     * address yields an empty string.
     */
    private String getWifiIPAddress(int ipAddress) {
        if (ipAddress == 0) return "";
        byte[] bytes = {(byte) (ipAddress & 0xff), (byte) (ipAddress >> 8 & 0xff), (byte) (ipAddress >> 16 & 0xff), (byte) (ipAddress >> 24 & 0xff)};
        String ip = "";
        try {
            ip = InetAddress.getByAddress(bytes).toString();
            ip = ip != null && ip.length() > 1 ? ip.substring(1, ip.length()) : "";
        } catch (UnknownHostException e) {
        } catch (Exception ex) {
        }
        return ip;
    }

    /**
     * Called on the main thread from the reveal runnable. Each ARP line is split on single spaces;
     * the token containing a dot is taken as the IP and the one containing a colon as the MAC.
     */
    private void readArp() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            // ip and mac are declared outside the loop, so a line lacking one of them keeps the
            // value from the previous line.
            String ip = "";
            String mac = "";
            while ((line = bufferedReader.readLine()) != null) {
                try {
                    line = line.trim();
                    if (line == null) {
                        Log.i("wo", "nima:" + line);
                        continue;
                    }
                    // Skips the header row of /proc/net/arp, whose column titles contain "IP".
                    if (line.toUpperCase(Locale.US).contains("IP")) {
                        continue;
                    }
                    // Columns are padded with runs of spaces, so the split yields many empty
                    // tokens. These contain neither a dot nor a colon and so set nothing; s only
                    // joins the tokens with "@" for the log.
                    String[] stringArray = line.split(" ");
                    String s = "";
                    for (String data1 : stringArray) {
                        s += data1 + "@";
                        if (data1.contains(".")) {
                            ip = data1;
                        }
                        if (data1.contains(":")) {
                            mac = data1;
                        }
                    }
                    // Entries whose hardware address is all zeros are left out of both the list
                    // and the count.
                    if (s.contains("00:00:00:00:00:00")) {
                        continue;
                    }
                    Log.i("wo", "split:" + s);
                    Log.i("wo", "split2:" + ip + ":" + mac);
                    Map<String, String> map = new HashMap<>();
                    map.put("ip", ip);
                    map.put("mac", mac);
                    data.add(map);
                } catch (Exception ex) {

                }

            }
            // The count equals the rows kept by this read, since initView emptied the list before
            // the scan.
            txtfxsb.setText("发现" + data.size() + "台设备连接此WiFi");
            txtcksb.setText("查看设备");
            bufferedReader.close();
        } catch (Exception ex2) {

        }
    }

    /**
     * 发现局域网UDP
     *
     * @param localip
     */
    private void discover(String localip) {
        // An empty localip means no Wi-Fi address was found.
        if (localip.equals(""))
            return;
        String ipd = localip.substring(0, localip.lastIndexOf(".") + 1);// 内网ip前缀
        for (int i = 2; i < 255; i++) {
            String ipnw = ipd + String.valueOf(i);// 内网ip地址
            UDPThread thread = new UDPThread(ipnw);
            thread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.cksb:
                // task reaches 7 only after readArp has run, so until then the button only shows a
                // please-wait toast.
                if (task > 6) {
                    startActivity(new Intent(this, CksbActivity.class));
                } else {
                    AppUtil.toast("正在检测中，请稍候……", this);
                }
                break;
        }
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        // Both ads are needed; with fewer than two, nothing is shown.
        if (list == null || list.size() < 2) {
            return;
        }
        list.get(0).render();
        list.get(1).render();
        layoutgdt.addView(list.get(0));
        layoutgdt.addView(list.get(1));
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

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so Umeng analytics can time this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending reveal and ARP read so they do not run on a closed screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
