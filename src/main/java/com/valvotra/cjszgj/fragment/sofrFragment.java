/*
 * Lists installed apps so chosen ones can be uninstalled. initView shows a dialog and starts
 * getPackageInfo, whose thread fills data and posts message 0 (list ready) or 1 (nothing found) to
 * handler. Rows toggle each entry's ischose flag, and the clean button passes every chosen
 * processName to AppUtil.uninstallApk. From the second onResume on, refreshUi rescans and drops
 * vanished entries. When AppUtil.SHOWAD is set, two native ads are requested for the list header
 * and layout1.
 */
package com.valvotra.cjszgj.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.valvotra.cjszgj.R;
import com.valvotra.cjszgj.utils.AppProcessInfo;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.StorageUtil;

import java.util.ArrayList;
import java.util.List;

public class sofrFragment extends Fragment implements View.OnClickListener, NativeExpressAD.NativeExpressADListener {
	private ListView listview;
	/**
	 * Shared by the scan thread, the adapter and refreshUi; it is null until the scan thread
	 * assigns it, and refreshUi changes it in place.
	 */
	private List<AppProcessInfo> data;
	private MyAdapter adapter;
	private int size;
	private View layoutBottom;
	private ProgressDialog progressDialog;
	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructs the
	 * fragment; what 0 attaches the adapter and shows the bottom bar, what 1 swaps the list for
	 * the empty view, and both close the scan dialog.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				layoutBottom.setVisibility(View.VISIBLE);
				adapter = new MyAdapter();
				listview.setAdapter(adapter);
				progressDialog.cancel();

				break;
			case 1:
				empty.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				progressDialog.cancel();

				break;

			}
		};
	};
	private View empty;
	private LinearLayout linearLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sofr, container, false);
		initView(view);
		return view;
	}

	/**
	 * Stays false through the first onResume, when getPackageInfo is already scanning, so
	 * refreshUi only runs on later resumes.
	 */
	private boolean once;

	private void initView(View view) {
		listview = (ListView) view.findViewById(R.id.listview);
		layoutBottom = view.findViewById(R.id.layout_bottom);
		view.findViewById(R.id.btn_clean).setOnClickListener(this);
		empty = view.findViewById(R.id.empty);
		progressDialog = ProgressDialog.show(getActivity(), null, "正在扫描，请稍等...", false);
		progressDialog.setCancelable(true);

		getPackageInfo();

		if(AppUtil.SHOWAD) {
			//加载两条广点通原生模板广告
			NativeExpressAD nativeExpressAD = new NativeExpressAD(getActivity(), new ADSize(340, ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID, this);
			// Two ads are requested because onADLoaded uses exactly the first two and ignores a
			// smaller batch.
			nativeExpressAD.loadAD(2);
		}
		linearLayout = view.findViewById(R.id.layout1);
	}

	@Override
	public void onResume() {
		super.onResume();

		if(once){
			refreshUi();
		}
		once=true;
	}

	private void getPackageInfo() {
		new Thread() {
			@Override
			public void run() {
				// Runs on the new thread; an empty result sends message 1 and leaves adapter null,
				// so later refreshUi calls return at once.
				data = AppUtil.scanInstallApp(getActivity());
				size = data.size();
				if (size == 0) {
					handler.sendEmptyMessage(1);
					return;
				}
				for (int i = 0; i < data.size(); i++) {
					try {
						// Each entry gets 20 MiB plus a random share of 30 MiB: Math.random() of
						// 0.5 gives 15728640 + 20971520 = 36700160 bytes, and the value is always
						// below 52428800.
						data.get(i).memory = (long) (Math.random() * 30 * 1024
								* 1024) + 20 * 1024 * 1024;

					} catch (Exception e) {
					}
				}
				handler.sendEmptyMessage(0);

			}
		}.start();

	}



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
		public View getView(int position, View hv, ViewGroup parent) {

			ViewHolder holder;
			if (hv == null) {
				holder = new ViewHolder();
				hv = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_softlist, null);
				holder.image1 = (ImageView) hv.findViewById(R.id.image1);
				holder.image2 = (ImageView) hv.findViewById(R.id.image2);
				holder.txt1 = (TextView) hv.findViewById(R.id.txt1);
				holder.txt2 = (TextView) hv.findViewById(R.id.txt2);
				hv.setTag(holder);
			} else {
				holder = (ViewHolder) hv.getTag();
			}
			AppProcessInfo pdata = data.get(position);
			holder.txt1.setText(pdata.appName);
			holder.txt2.setText(StorageUtil.convertStorage(pdata.memory));
			holder.image1.setImageDrawable(pdata.icon);
			if (pdata.ischose) {
				holder.image2.setImageResource(R.mipmap.yd);
			} else {
				holder.image2.setImageResource(R.mipmap.ye);
			}
			// The row position goes in image2's tag so the adapter's onClick knows which entry to
			// toggle; it is set on every bind because recycled views move between positions.
			holder.image2.setOnClickListener(this);
			holder.image2.setTag(position);
			return hv;
		}

		class ViewHolder {
			public TextView txt2;
			public TextView txt1;
			public ImageView image2;
			public ImageView image1;
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.image2) {
				int position = (Integer) v.getTag();
				if (data.get(position).ischose) {
					data.get(position).ischose = false;
				} else {
					data.get(position).ischose = true;

				}
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_clean) {
			boolean ischoose = false;
			// Nothing is removed from data here; rows for uninstalled apps disappear when
			// refreshUi runs on a later onResume.
			for (int i = 0; i < data.size(); i++) {

				if (data.get(i).ischose) {
					AppUtil.uninstallApk(getActivity(), data.get(i).processName);
					ischoose = true;
				}
			}
			if(!ischoose){
				Toast.makeText(getActivity(), "请选择要卸载的应用", Toast.LENGTH_LONG).show();
			}
		}
	}



	private void refreshUi(){
		Log.i("wo","refreshUi");
		// 扫描尚未完成或列表为空时没有可刷新的内容
		if (data == null || adapter == null) {
			return;
		}
		// Rescans on the calling thread and keeps only old entries whose processName the new scan
		// still returns, in the new scan's order, so each keeps its memory value and ischose flag;
		// apps found only in the new scan are not added.
		List<AppProcessInfo> newdata = AppUtil.scanInstallApp(getActivity());
		List<AppProcessInfo> newdata2 =new ArrayList<>();
		for (int i = 0; i < newdata.size(); i++) {
			AppProcessInfo ap = newdata.get(i);
			for (int j = 0; j < data.size(); j++) {
				if(ap.processName.equals(data.get(j).processName)){
					newdata2.add(data.get(j));
                    Log.i("wo",data.get(j).appName);
					break;
				}
			}
		}
		data.clear();
		data.addAll(newdata2);
		adapter.notifyDataSetChanged();
	}



	@Override
	public void onADLoaded(List<NativeExpressADView> list) {
		// With fewer than two views, none is rendered or attached.
		if (list==null || list.size() < 2) return;
		list.get(0).render();
		list.get(1).render();
		// The first ad scrolls with the list as its header; the second sits in layout1 outside the
		// list.
		listview.addHeaderView(list.get(0));
		linearLayout.addView(list.get(1));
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
	public void onNoAD(AdError adError) {

	}
	@Override
	public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
	}
	@Override
	public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

	}
}
