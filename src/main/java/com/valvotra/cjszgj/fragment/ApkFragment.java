/*
 * Lists .apk files found directly in three fixed folders on shared storage, lets the user toggle
 * which are marked, and deletes the marked ones on the clean button. searchApk fills the shared
 * data list on a background thread, then sends message 0 to the handler. On the main thread, the
 * handler then shows either the empty view or a MyAdapter over the list. Tapping a row installs
 * that file on devices below Android N. When ads are enabled, two native express ads are
 * requested; the first becomes a list header and the second goes into layout1.
 */
package com.valvotra.cjszgj.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.valvotra.cjszgj.R;
import com.valvotra.cjszgj.utils.AppProcessInfo;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.DelProgramDetail;
import com.valvotra.cjszgj.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApkFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener, NativeExpressAD.NativeExpressADListener{
	private ListView listview;
	private View empty;
	private View layout_bottom;
	/**
	 * Written only by the scan thread until message 0 is sent, then read and changed only on the
	 * main thread by the handler, the clean button and MyAdapter.
	 */
	private List<DelProgramDetail> data = new ArrayList<>();
	/**
	 * Stays null until the handler finds at least one file.
	 */
	private MyAdapter adapter;
	private LinearLayout linearLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_apk, container, false);
		initView(view);
		
		return  view;
	}

	private void initView(View view) {
		listview = (ListView) view.findViewById(R.id.listview);
		empty = view.findViewById(R.id.empty);
		layout_bottom = view.findViewById(R.id.layout_bottom);
		view.findViewById(R.id.btn_clean).setOnClickListener(this);
		
		searchApk();
		

		
		listview.setOnItemClickListener(this);
		if(AppUtil.SHOWAD){
			// Ads are 340 wide with automatic height; two are requested because onADLoaded places
			// exactly two.
			NativeExpressAD iad = new NativeExpressAD(getActivity(), new ADSize(340,ADSize.AUTO_HEIGHT), AppUtil.GDTID, AppUtil.GDTYSID, this);
			iad.loadAD(2);
		}
		linearLayout = (LinearLayout) view.findViewById(R.id.layout1);
	}

	/**
	 * Created while the fragment is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				if(data.size()==0){
					listview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}else{
					layout_bottom.setVisibility(View.VISIBLE);
					adapter = new MyAdapter();
					listview.setAdapter(adapter);
				}
			}
			
		}
	}; 
	
	
	
	private void searchApk() {
		
		new Thread(){
			
			public void run() {
				
				File downLoadfile = new File("/sdcard/Download");
				File qqfile = new File("/sdcard/tencent/QQfile_recv");
				File wxfile = new File("/sdcard/tencent/MicroMsg/Download");
				
				ddapkfile(downLoadfile);
				ddapkfile(qqfile);
				ddapkfile(wxfile);
				
				// Sent only after all three folders are scanned, so the handler sees the full list
				// at once.
				handler.sendEmptyMessage(0);
			}
		}.start(); 
			
	}

	/**
	 * Scans only the folder's direct children, not subfolders. Any name ending in "apk" counts,
	 * and each match starts out marked for deletion.
	 */
	private void ddapkfile(File downLoadfile) {
		if(!downLoadfile.exists())return;
		File[] files = downLoadfile.listFiles();
		// listFiles returns null for a folder that cannot be listed, and the null check ends the
		// loop at once in that case.
		for (int i = 0; files!=null&&i < files.length; i++) {
			if(files[i].getName().endsWith("apk")){
				DelProgramDetail del = new DelProgramDetail();
				del.delfilepath = files[i].getAbsolutePath();
				del.totalsize = files[i].length();
				AppProcessInfo info = AppUtil.getPackageInfoFromApk(getActivity(), files[i]);
				del.icon = info.icon;
				del.ischose = true;
				del.appName = info.appName;
				del.version = info.version;
				del.isinstall = AppUtil.isAppInstalled(info.processName, getActivity());
				data.add(del);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clean:
			// The index advances only when nothing is removed, because remove shifts later rows
			// down. For [A marked, B, C marked]: removing A moves B to 0, i goes to 1, then C is
			// removed.
			for (int i = 0; i < data.size();) {
				if(data.get(i).ischose){
					File file = new File(data.get(i).delfilepath);
					file.delete();
					data.remove(i);
				}else{
					i++;
				}
			}
			adapter.notifyDataSetChanged();
			if(data.size()==0){
				listview.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				layout_bottom.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
		
	}
	
	
	
	
	/**
	 * Reads the fragment's data list directly, and also serves as the click listener for each
	 * row's mark icon.
	 */
	class MyAdapter extends BaseAdapter implements View.OnClickListener{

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
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_softlist, null);
				holder = new ViewHolder();
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.image1);
				holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
				holder.t1 = (TextView) convertView
						.findViewById(R.id.txt1);
				holder.t2 = (TextView) convertView
						.findViewById(R.id.txt2);
				holder.t3 = (TextView) convertView
						.findViewById(R.id.txt3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			DelProgramDetail pack = data.get(position);
			holder.image1.setImageDrawable(pack.icon);
			
			if(pack.ischose){
				holder.image2.setImageResource(R.mipmap.yd);
			}else{
				holder.image2.setImageResource(R.mipmap.ye);
			}
			holder.image2.setOnClickListener(this);
			// The position is stored on the icon so onClick can find which row it belongs to; it
			// is refreshed on every bind of a recycled row.
			holder.image2.setTag(position);
			
			holder.t1.setText(pack.appName);
			// The version follows an installed or not-installed prefix with no space between them.
			holder.t2.setText((pack.isinstall?"[已安装]":"[未安装]")+pack.version);
			
			holder.t3.setText(StorageUtil.convertStorage(pack.totalsize));
			
			return convertView;
		}

		class ViewHolder {
			public ImageView image1;
			public ImageView image2;
			public TextView t1;
			public TextView t2;
			public TextView t3;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image2:
				// The tag holds the position from the most recent bind, so it matches the row
				// currently shown.
				int pos = (Integer) v.getTag();
				DelProgramDetail del = data.get(pos);
				if(del.ischose){
					del.ischose = false;
				}else{
					del.ischose = true;
				}
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// list positions include the ad header view
		int index = position - listview.getHeaderViewsCount();
		// With one header, position 0 is the ad and gives -1, which is ignored, while position 1
		// maps to data[0].
		if (index < 0 || index >= data.size()) {
			return;
		}
		// On Android N and later, tapping a row does nothing.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			AppUtil.installApk(getActivity(),
					new File(data.get(index).delfilepath));
		}
	}



	@Override
	public void onADClicked(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
		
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
	public void onADLoaded(List<NativeExpressADView> list) {
		// Fewer than two ads leaves the list and layout1 without ads.
		if(list==null || list.size() < 2) {
			return;
		}
		list.get(0).render();
		list.get(1).render();
		// The first ad scrolls with the list as its header, and the second stays in the fixed
		// layout.
		listview.addHeaderView(list.get(0));
        linearLayout.addView(list.get(1));
		
	}

	@Override
	public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onNoAD(AdError adError) {
		
	}

	@Override
	public void onRenderFail(NativeExpressADView nativeExpressADView) {
		
	}

	@Override
	public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
		
	}

}
