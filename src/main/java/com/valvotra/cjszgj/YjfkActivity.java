/*
 * Shows a feedback screen with a text box, a back button and a send button. A non-empty message is
 * posted through a Volley queue, together with device id, version name, version code and a package
 * field. The queue is created in initView and stopped in onDestroy. If the reply's result is
 * "success", the screen closes. The reply's msg is shown as a toast in both cases.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YjfkActivity extends Activity implements View.OnClickListener{
	private EditText yjfkContent;//反馈内容
	private RequestQueue queue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yjfk);
		initView();
	}
	/**
	 * 初始化组件
	 */
	private void initView() {
		// Only when AppUtil.translucentStatus reports true does the top bar grow to the status bar
		// height plus 50 dp, so that its 50 dp of content sits below the status bar.
		if(AppUtil.translucentStatus(this)){
			View v = findViewById(R.id.layout_top);
			v.getLayoutParams().height = AppUtil.getStatusHeight(this)+AppUtil.dip2px(this, 50);
		}
		findViewById(R.id.image_back).setOnClickListener(this);
     yjfkContent = (EditText) findViewById(R.id.yjfk_content);
     findViewById(R.id.fk).setOnClickListener(this);
     queue = Volley.newRequestQueue(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.image_back:
			finish();
			break;
		case R.id.fk:
			// TextUtils.isEmpty only tests for zero length, so a message of spaces alone still
			// passes and is sent.
			if(TextUtils.isEmpty(yjfkContent.getText().toString())){
				Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			Suggestion();
			break;
		default:
			break;
		}
	}

	private void Suggestion() {
		Map<String, String> map = new HashMap<>();
		map.put("deviceid", AppUtil.getImei(this));
		map.put("suggestion", yjfkContent.getText().toString());
		map.put("vername", AppUtil.getVersionName(this));
		String packname = "com.znyjjs.qlds";
		map.put("packname",packname);
		map.put("vercode", AppUtil.getVersionCode(this)+"");
		NetworkUtils.access("http://www.feedback-host.example/video/ashx/Suggestion.ashx", map, queue, new NetworkUtils.OnResponse() {
			
			@Override
			public void onSuccess(String result) {
				// Both a reply that is not JSON and a reply missing the result or msg key throw
				// here, because getString throws when a key is absent, so they end in the generic
				// failure toast.
				try {
					JSONObject object = new JSONObject(result);
					if("success".equals(object.getString("result"))){
						// The msg toast below still runs after finish, so the server's message is
						// shown whether or not the screen closes.
						finish();
					}
					AppUtil.toast(object.getString("msg"),YjfkActivity.this);
				} catch (Exception e) {
					AppUtil.toast("反馈失败，请稍后再试",YjfkActivity.this);
				}
			}
			
			@Override
			public void onFail() {
				
			}
		}, Request.Method.POST);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs its onResume and onPause calls paired with the activity's
		// own lifecycle.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// 停掉本页的请求队列及其线程
		queue.stop();
		super.onDestroy();
	}
}
