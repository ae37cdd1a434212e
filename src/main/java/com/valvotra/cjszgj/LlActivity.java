/*
 * Lists apps with their icon, name and traffic figure. A plain thread runs AppUtil.getAppLiuLiang
 * while a progress dialog is shown, stores the result in data, and then posts an empty message. On
 * the main thread, the handler attaches an adapter over data and closes the dialog. When ads are
 * on, up to ten native ads are requested, and one picked at random goes into a layout used as the
 * list header.
 */
package com.valvotra.cjszgj;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.valvotra.cjszgj.utils.AppBean;
import com.valvotra.cjszgj.utils.AppUtil;

import java.util.List;

public class LlActivity extends Activity implements View.OnClickListener, NativeExpressAD.NativeExpressADListener
{
	private ListView listview;
	private LinearLayout ysLinearLayout;
	/**
	 * The scan thread writes this list; the adapter reads it only after the handler message
	 * arrives.
	 */
	private List<AppBean> data;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ll);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView()
	{
		if (AppUtil.translucentStatus(this))
		{
			View status = findViewById(R.id.status);
			status.getLayoutParams().height = AppUtil.getStatusHeight(this);
		}

		findViewById(R.id.image_back).setOnClickListener(this);

		// An empty header layout is added before any adapter is set, so an ad can later be placed
		// above the rows without changing the data.
		ysLinearLayout = new LinearLayout(this);
		listview = (ListView) findViewById(R.id.listview);
		listview.addHeaderView(ysLinearLayout);
		progressDialog = ProgressDialog.show(this, null, "正在扫描，请稍等...", false);
		new Thread()
		{
			@Override
			public void run()
			{
				data = AppUtil.getAppLiuLiang(LlActivity.this);
				// The message content is ignored; it only moves the list setup onto the main
				// thread after data has been assigned.
				handler.sendEmptyMessage(0);
			}
		}.start();
		
		if(AppUtil.SHOWAD)
		{
			NativeExpressAD mADManager = new NativeExpressAD(this, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID,this);
			mADManager.loadAD(10);
		}
			
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Rows read data by position, so the row count is data.size().
			listview.setAdapter(new BaseAdapter()
			{
				@Override
				public View getView(int position, View convertView, ViewGroup parent)
				{
					ViewHolder viewHolder = null;
					// New rows are inflated and their views looked up once; recycled rows get
					// those views back from the tag.
					if (convertView == null)
					{
						viewHolder = new ViewHolder();
						convertView = getLayoutInflater().inflate(R.layout.item_ll, null);
						viewHolder.imageview = (ImageView) convertView.findViewById(R.id.image1);
						viewHolder.t1 = (TextView) convertView.findViewById(R.id.txt1);
						viewHolder.t2 = (TextView) convertView.findViewById(R.id.txt2);
						convertView.setTag(viewHolder);
					}
					else
					{
						viewHolder = (ViewHolder) convertView.getTag();
					}
					final AppBean bean = data.get(position);
					viewHolder.imageview.setImageDrawable(bean.logo);
					viewHolder.t1.setText(bean.name);
					// AppUtil.liul turns the raw traffic value of the app into display text.
					viewHolder.t2.setText(AppUtil.liul(bean.liul));
					return convertView;
				}

				@Override
				public Object getItem(int position)
				{
					return data.get(position);
				}

				@Override
				public int getCount()
				{
					return data.size();
				}

				@Override
				public long getItemId(int position)
				{
					// Every row reports id 0.
					return 0;
				}

				class ViewHolder
				{
					public ImageView imageview;
					public TextView t1;
					public TextView t2;
				}
			});
			progressDialog.cancel();
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.image_back:
			finish();
			break;
		}
	}

	@Override
	public void onADLoaded(List<NativeExpressADView> list)
	{
		if(list!=null&&list.size()>=1)
		{
			// Math.random is in [0, 1), so truncating its product with the size gives 0 to size-1.
			// For example, 10 ads and 0.37 give index 3.
			int index=(int) (Math.random()*list.size());
			list.get(index).render();
			ysLinearLayout.addView(list.get(index));
			
		}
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

	@Override
	public void onNoAD(AdError adError)
	{
		
	}
}
