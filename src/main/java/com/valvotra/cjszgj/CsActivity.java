/*
 * Measures download speed by fetching one fixed image over HTTP in a background task, then shows
 * the Wi-Fi name (or a mobile-data notice) with the speed. A tap on the test button starts a Cesu
 * task only when cesu is false. The task sets cesu back to false when its background work ends.
 * Each progress sample updates both the text and the MyView gauge. When the ad switch is on, one
 * native ad is requested, and the first one returned is added to layout1.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.valvotra.cjszgj.myview.MyView;
import com.valvotra.cjszgj.utils.AppUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CsActivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener
{
	private TextView txtName;
	private TextView wlcs;
	/**
	 * Set true when a tap starts a measurement and cleared at the end of doInBackground, so taps
	 * during a run start nothing.
	 */
	private boolean cesu;
	private MyView myview;
	private LinearLayout layout1;
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cs);
		initView();
	}
	private void initView()
	{
		if (AppUtil.translucentStatus(this))
		{
			// The top bar grows by the status bar height, so its 50dp content still sits below the
			// translucent status bar.
			findViewById(R.id.layout_top).getLayoutParams().height = AppUtil.getStatusHeight(this) + AppUtil.dip2px(this, 50);
		}
		preferences = getSharedPreferences("user", MODE_PRIVATE);
		findViewById(R.id.image_back).setOnClickListener(this);
		myview = (MyView) findViewById(R.id.myview);
		AppUtil.getScreenWidth(this);
		
		txtName = (TextView) findViewById(R.id.txt_name);
		wlcs = (TextView) findViewById(R.id.wlcs);
		wlcs.setOnClickListener(this);
		// A network type of "w" is taken as Wi-Fi; any other value shows the mobile-data text.
		if(AppUtil.GetNetType(this).equals("w"))
		{
			txtName.setText(getCurWifiName());
		}
		else
		{
			txtName.setText("当前为数据网络");
		}
		
		if(AppUtil.SHOWAD)
		{
			NativeExpressAD mADManager = new NativeExpressAD(this, new ADSize(340, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID,this);
			mADManager.loadAD(1);
			// layout1 is only looked up when ads are on, and only onADLoaded uses it.
			layout1 = (LinearLayout) findViewById(R.id.layout1);
		}
		
	}
	/**
	 * 获取当前的wifi名称
	 */
	public String getCurWifiName()
	{

		String ssid_name = "";
		WifiManager wifi_service = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi_service.getConnectionInfo().getSSID() != null)
		{
			// Splitting on the quote character strips surrounding quotes: a quoted name splits
			// into an empty first element and the name, so index 1 is used; an unquoted name stays
			// whole at index 0.
			String[] name_ssid = wifi_service.getConnectionInfo().getSSID().split("\"");
			if (name_ssid.length > 1)
			{
				ssid_name = name_ssid[1];
			}
			else
			{
				ssid_name = name_ssid[0];
			}
		}
		return ssid_name;
	}
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back:
			finish();
			break;
		case R.id.wlcs:
			if (!cesu)
			{
				cesu = true;
				new Cesu().execute();
			}
			break;
		}
	}
	/**
	 * Measures speed in three steps: doInBackground reads the stream and publishes speeds in KB/s,
	 * onProgressUpdate rounds and shows each sample, and onPostExecute shows the last sample as
	 * the result, or a failure message.
	 */
	class Cesu extends AsyncTask<Void, Float, Void>
	{
		private long mark;
		private float downloadSpeed;
		private boolean failed;

		@Override
		protected Void doInBackground(Void... params)
		{
			// Every speed sample is measured from this start time, so each one is an average over
			// the whole run so far.
			mark = System.currentTimeMillis();
			HttpURLConnection connection = null;
			try
			{
				URL url = new URL("http://img.pconline.com.cn/images/upload/upc/tx/wallpaper/1210/15/c0/14434332_1350283583999.jpg");
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(5 * 1000);
				int code = connection.getResponseCode();
				if (code == 200)
				{
					byte[] bt = new byte[1024];
					InputStream inputStream = connection.getInputStream();
					int length;
					int total = connection.getContentLength();
					int len = 0;
					int pro = 0;
					while ((length = inputStream.read(bt)) != -1)
					{
						len += length;
						// Bytes divided by elapsed seconds, then by 1024. For example, 51200 bytes
						// after 500 ms gives 51200 / 0.5 / 1024 = 100 KB/s.
						float speed = len / ((System.currentTimeMillis() - mark) / 1000f) / 1024;
						// The percent is a whole number, and a speed is published only when it
						// changes, so there are about 100 updates rather than one per 1024-byte
						// read.
						int progress = len * 100 / total;
						if (progress != pro)
						{
							publishProgress(speed);
							pro = progress;
						}
					}
				}
			}
			catch (Exception e)
			{
				// Any exception during connect or read sets the flag that onPostExecute checks.
				failed = true;
			}
			finally
			{
				if (connection != null) connection.disconnect();
			}
			// Cleared after either outcome, so the next tap can start a new run.
			cesu = false;
			return null;
		}

		@Override
		protected void onProgressUpdate(Float... values)
		{
			// Keeps two decimals by truncating: 123.456 becomes 12345, then 123.45.
			downloadSpeed = (int) (values[0] * 100) / 100f;
			// The gauge turns 90 degrees per 1024 KB/s, capped at 270: 2048 KB/s gives 180, and
			// 4096 KB/s would give 360, which is capped to 270.
			myview.setAn(90*values[0]/1024f>270?270:90*values[0]/1024f); 
			if(AppUtil.GetNetType(CsActivity.this).equals("w"))
			{
				txtName.setText(getCurWifiName()+"\n"+downloadSpeed + "kb/s");
			}
			else
			{
				txtName.setText("当前为数据网络"+"\n"+downloadSpeed + "kb/s");
			}
			wlcs.setText("测速中……");
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (failed)
			{
				txtName.setText("测速失败，请检查网络");
			}
			else if(AppUtil.GetNetType(CsActivity.this).equals("w"))
			{
				txtName.setText(getCurWifiName()+"\n"+"测量结果：" + downloadSpeed + "kb/s");
			}
			else
			{
				txtName.setText("当前为数据网络"+"\n"+"测量结果：" + downloadSpeed + "kb/s");
			}
			wlcs.setText("重新测速");
			
		}
	}
	@Override
	public void onADLoaded(List<NativeExpressADView> list)
	{
		// Only the first ad in the list is rendered and added.
		if(list!=null&&list.size()>0)
		{
			list.get(0).render();
			layout1.addView(list.get(0));
		}
	}
	@Override
	public void onNoAD(AdError error)
	{
		
	}
	@Override
	public void onRenderSuccess(NativeExpressADView nativeExpressADView)
	{
		
	}
	@Override
	public void onRenderFail(NativeExpressADView nativeExpressADView)
	{
		
	}
	@Override
	public void onADExposure(NativeExpressADView nativeExpressADView)
	{
		
	}
	@Override
	public void onADClicked(NativeExpressADView nativeExpressADView)
	{
		
	}
	@Override
	public void onADClosed(NativeExpressADView nativeExpressADView)
	{
		
	}
	@Override
	public void onADLeftApplication(NativeExpressADView nativeExpressADView)
	{
		
	}
	@Override
	public void onADOpenOverlay(NativeExpressADView nativeExpressADView)
	{
		
	}
	@Override
	public void onADCloseOverlay(NativeExpressADView nativeExpressADView)
	{
		
	}

}
