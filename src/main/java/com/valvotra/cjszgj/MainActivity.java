/*
 * Home screen that shows a junk-size figure, animates it counting up on a background thread, and
 * routes taps to the tool screens. onResume picks the state. A recent "t1" timestamp in the "user"
 * preferences shows a zero figure on the main-colour screen. Otherwise a figure stored under
 * "ljwj", created at random once, counts up through handler messages, and the last message
 * re-enables the one-tap button. The same size field goes to RubbishCleanActivity when that button
 * is tapped, and onClick can zero it. initView requests native ads and onADLoaded adds one of them
 * to ysLayout.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.check.ox.sdk.OxWallView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.valvotra.cjszgj.myview.HeartBeat;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.StorageUtil;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
    private Button yjyh;
    private TextView txt1, txt2;
    private View layoutTitle, parent, status;
    private PopupWindow settingpopupWindow;
    /**
     * Figure last loaded from "ljwj". Zero means the next onResume will load it and run the
     * count-up. onClick zeroes it when a recent cleanup is on record.
     */
    private long size;
    private SharedPreferences preferences;
    private LinearLayout ysLayout;

    private HeartBeat heartBeat;
    /**
     * Runs on the main thread and receives the count-up thread's messages. Message 0 carries the
     * running total in obj, message 1 marks the halfway point and changes nothing, and message 2
     * marks the end. Every figure is multiplied by 1024 before StorageUtil.convertStorage writes
     * it into txt1 and txt2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    StorageUtil.convertStorage(1024 * (Long) msg.obj, txt1, txt2);
                    break;
                case 1:
                    break;
                case 2:
                    // The final message re-enables the button disabled in onResume and shows the
                    // exact stored size, because integer division can leave the running total
                    // short of it.
                    yjyh.setEnabled(true);
                    StorageUtil.convertStorage(1024 * size, txt1, txt2);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        heartBeat = (HeartBeat) findViewById(R.id.heartbeat);
        heartBeat.startBeat();
        // preferences must be set here before onResume reads "t1" and "ljwj" from it.
        preferences = getSharedPreferences("user", MODE_PRIVATE);
        txt1 = (TextView) findViewById(R.id.txt1);
        txt2 = (TextView) findViewById(R.id.txt2);
        // Starts the display at zero until onResume picks a state.
        StorageUtil.convertStorage(0, txt1, txt2);
        parent = findViewById(R.id.parent);
        status = findViewById(R.id.status);
        layoutTitle = findViewById(R.id.layout_title);
        yjyh = (Button) findViewById(R.id.yjyh);
        yjyh.setOnClickListener(this);
        findViewById(R.id.tcmenu).setOnClickListener(this);
        findViewById(R.id.sjjs).setOnClickListener(this);
        findViewById(R.id.rjgj).setOnClickListener(this);
        findViewById(R.id.wxgl).setOnClickListener(this);
        findViewById(R.id.qqgl).setOnClickListener(this);
        findViewById(R.id.aj).setOnClickListener(this);
        findViewById(R.id.kscd).setOnClickListener(this);
        findViewById(R.id.cs).setOnClickListener(this);
        findViewById(R.id.lljk).setOnClickListener(this);
        // With a translucent status bar, the status spacer view is stretched to the status bar
        // height so the content starts below it.
        if (AppUtil.translucentStatus(this)) {
            status.getLayoutParams().height = AppUtil.getStatusHeight(this);
        }
        if (AppUtil.SHOWAD) {
            OxWallView oxWallView1 = (OxWallView) findViewById(R.id.appwall1);
            oxWallView1.loadAd(AppUtil.TUIA);
        }
        ysLayout = (LinearLayout) findViewById(R.id.yslayout);
        if (AppUtil.SHOWAD) {
            NativeExpressAD ad = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID, this);
            // Asks for up to 10 ads, of which onADLoaded shows only one.
            ad.loadAD(10);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // A "t1" timestamp less than 10 minutes (600000 ms) old counts as a recent cleanup. A
        // stored zero means no cleanup has been recorded.
        if ((preferences.getLong("t1", 0) != 0) && (System.currentTimeMillis() - preferences.getLong("t1", 0)) < (10 * 60000)) {
            parent.setBackgroundColor(getResources().getColor(R.color.mainColor));
            layoutTitle.setBackgroundColor(getResources().getColor(R.color.mainColor));
            status.setBackgroundColor(getResources().getColor(R.color.mainColor));
            StorageUtil.convertStorage(0, txt1, txt2);
            // heartBeat.rubish is the same field the count-up thread writes, so resetting it here
            // shows nothing left.
            heartBeat.rubish = 0;
        } else if (size == 0) {
            size = preferences.getLong("ljwj", 0);
            if (size == 0) {
                // Picks a value from 512000 up to, but not including, 1572864 and commits it, so
                // later launches reuse it instead of picking again.
                size = (long) ((Math.random() * 1060864) + 512000);
                preferences.edit().putLong("ljwj", size).commit();
            }
            // Duration in seconds. The range above gives 5 to 15; for example, size 800000 gives
            // 8.
            final int time = (int) (size / 100000);

            // The button stays disabled until handler receives message 2 at the end of the
            // count-up.
            yjyh.setEnabled(false);
            new Thread() {
                @Override
                public void run() {
                    int amount = time * 1000;
                    int count = 50;
                    // Per-step increment. With time 8, amount is 8000 ms, there are 8000 / 50 =
                    // 160 steps, and add is 800000 / 160 = 5000, so the total reaches 800000 on
                    // the last step. amount is at least 5000, so the divisor is never zero.
                    long add = size / (amount / count);
                    long rubish = 0;
                    for (int i = 0; i < amount; ) {
                        i = i + count;
                        try {
                            sleep(count);
                        } catch (Exception e) {
                        }

                        // amount / 2 equals time * 500, which is always a multiple of 50, so i
                        // lands on it exactly once.
                        if (i == amount / 2) {
                            handler.sendEmptyMessage(1);
                        }
                        rubish = rubish + add;
                        // Written from this background thread while the HeartBeat view reads it.
                        heartBeat.rubish = rubish;
                        Message message = handler.obtainMessage();
                        message.what = 0;
                        message.obj = rubish;
                        // Only every second step posts an update, one every 100 ms, which halves
                        // the traffic to the main thread. The message obtained on an odd step is
                        // dropped.
                        if ((i / count) % 2 == 0) {
                            handler.sendMessage(message);
                        }
                    }
                    // Sent after the loop so that the final figure and the re-enabled button come
                    // after all progress updates.
                    handler.sendEmptyMessage(2);

                }

                ;
            }.start();
        }

    }

    @Override
    public void onBackPressed() {
        // Back press asks for confirmation. Only the positive button finishes the activity; the
        // negative button just closes the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).setNegativeButton("取消", null);
        dialog.show();
    }

    private void showpop(View view) {
        View poplayout = getLayoutInflater().inflate(R.layout.pop_setting, null);
        poplayout.findViewById(R.id.yjfk).setOnClickListener(this);
        poplayout.findViewById(R.id.gywm).setOnClickListener(this);
        // Focusable popup holding the two menu entries, whose clicks come back to onClick.
        settingpopupWindow = new PopupWindow(poplayout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        settingpopupWindow.setTouchable(true);
        settingpopupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A background drawable is set so that a touch outside the popup dismisses it. The touch
        // interceptor returns false, so every touch passes on.
        settingpopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup opens 50 dp to the left of the anchor.
        settingpopupWindow.showAsDropDown(view, -AppUtil.dip2px(this, 50), 0);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.yjfk:
                settingpopupWindow.dismiss();
                startActivity(new Intent(this, YjfkActivity.class));
                break;
            case R.id.gywm:
                settingpopupWindow.dismiss();
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.tcmenu:
                // The popup is built on the first tap and reused after that.
                if (settingpopupWindow == null) {
                    showpop(v);
                } else {
                    settingpopupWindow.showAsDropDown(v, -AppUtil.dip2px(this, 50), 0);
                }

                break;
            case R.id.sjjs:
                // A "time1" timestamp less than 5 minutes old sends the user to
                // RubbishCleanActivity instead of Sjjsctivity.
                if ((preferences.getLong("time1", 0) != 0) && (System.currentTimeMillis() - preferences.getLong("time1", 0)) < (5 * 60000)) {
                    startActivity(new Intent(this, RubbishCleanActivity.class));
                } else {
                    startActivity(new Intent(this, Sjjsctivity.class));
                }

                break;
            case R.id.rjgj:
                startActivity(new Intent(this, SoftManagerActivity.class));
                break;
            case R.id.wxgl:
                startActivity(new Intent(this, WxzqActivity.class));
                break;
            case R.id.qqgl:
                startActivity(new Intent(this, QQzqActivity.class));
                break;
            case R.id.aj:
                startActivity(new Intent(this, WifiAjActivity.class));
                break;
            case R.id.kscd:
                startActivity(new Intent(this, BatteryActivity.class));
                break;
            case R.id.cs:
                startActivity(new Intent(this, CsActivity.class));
                break;
            case R.id.yjyh:
                intent = new Intent(this, RubbishCleanActivity.class);
                // Within 10 minutes of a recorded cleanup, size is zeroed. RubbishCleanActivity
                // then receives 0, and the next resume shows the zero state, or reloads "ljwj"
                // once the window has passed.
                if ((preferences.getLong("t1", 0) != 0) && (System.currentTimeMillis() - preferences.getLong("t1", 0)) < (10 * 60000)) {
                    size = 0;
                }
                intent.putExtra("size", size);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.lljk:
                startActivity(new Intent(this, LlActivity.class));
                break;

        }

    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        if (list != null && list.size() != 0) {
            // Picks one loaded ad at random. With 10 ads, Math.random() * 10 truncates to an index
            // from 0 to 9. A null or empty list leaves ysLayout unchanged.
            int index = (int) (Math.random() * list.size());

            list.get(index).render();
            ysLayout.addView(list.get(index));

        }

    }

    /**
     * The remaining listener callbacks do nothing, so a render failure or onNoAD just leaves
     * ysLayout empty.
     */
    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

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
