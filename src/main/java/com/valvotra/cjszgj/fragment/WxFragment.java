/*
 * Scans a chat app's storage folder on external storage for one kind of media, chosen by the
 * fragment's "title" argument, and shows the results in a grid or list where the user can select
 * and delete them. initView finds the per-account folders and then starts one of four background
 * scans. Each scan fills the shared data list with maps keyed "file" and "chose", plus "name" or
 * "icon" for some kinds, and then posts a message to the handler. The handler binds a
 * WxGridAdapter on the UI thread and closes the scanning dialog. Item taps and the select-all view
 * flip the "chose" flags; the delete button removes the chosen files on another thread, and
 * message 4 then takes them out of data.
 */
package com.valvotra.cjszgj.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotra.cjszgj.R;
import com.valvotra.cjszgj.adapter.WxGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WxFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	/**
	 * Root storage folder, set in initView from one of two spellings of the path; the scan threads
	 * read it later.
	 */
	private File rootfile;
	private View empty;
	private View qx;
	private TextView sc;
	/**
	 * Account folders directly under rootfile. The list is filled before a scan thread starts, and
	 * the threads only read it.
	 */
	private List<File> wxgr = new ArrayList<>();
	/**
	 * Stays null until a scan thread assigns a fresh list, which is why onClick checks for null.
	 * Each map has "chose" set to "0" or "1", and that flag is the only selection state.
	 */
	private List<Map<String, String>> data;
	private GridView gridview;
	private ListView listview;
	private BaseAdapter adapter;
	private ImageView check;
	/**
	 * 0 is images, 1 video, 2 voice and 3 files; the delete thread uses 1 to also remove video
	 * thumbnails.
	 */
	private int type;
	/**
	 * Holds the scanning dialog first and is replaced by the deleting dialog during a delete, so
	 * whichever is current gets closed.
	 */
	private ProgressDialog progressDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wx, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// Each early return below cancels this dialog itself, because no scan thread will post a
		// message to close it.
		progressDialog = ProgressDialog.show(getActivity(), null,
				"正在扫描，请稍等...", false);
		gridview = (GridView) view.findViewById(R.id.gridview);
		listview = (ListView) view.findViewById(R.id.listview);
		qx = view.findViewById(R.id.qx);
		qx.setOnClickListener(this);
		sc = (TextView) view.findViewById(R.id.sc);
		sc.setOnClickListener(this);
		check = (ImageView) view.findViewById(R.id.check);
		empty = view.findViewById(R.id.empty);
		Bundle bundle = getArguments();
		// The lowercase spelling is tried first and the capitalized one second. If neither exists,
		// the empty view shows and no scan starts, so data stays null.
		rootfile = new File("/sdcard/tencent/MicroMsg");
		if (!rootfile.exists()) {
			rootfile = new File("/sdcard/Tencent/MicroMsg");
			if (!rootfile.exists()) {
				empty.setVisibility(View.VISIBLE);
				progressDialog.cancel();
				return;
			}
		}
		// listFiles returns null when the path is not a readable directory.
		File[] listFiles = rootfile.listFiles();
		if (listFiles == null) {
			empty.setVisibility(View.VISIBLE);
			progressDialog.cancel();
			return;
		}
		// per-account folders have names of at least 32 characters; a recreated view starts over
		wxgr.clear();
		for (int i = 0; i < listFiles.length; i++) {
			File file = listFiles[i];
			if (file.getName().length() >= 32) {
				wxgr.add(file);
			}
		}
		// Each branch sets type to the same code that its scan later sends as the message code.
		if ("图片".equals(bundle.getString("title"))) {
			type = 0;
			cltp();
		} else if ("视频".equals(bundle.getString("title"))) {
			type = 1;
			clsp();
		} else if ("语音".equals(bundle.getString("title"))) {
			type = 2;
			clyy();
		} else if ("文件".equals(bundle.getString("title"))) {
			type = 3;
			clwj();
		}
	}

	/**
	 * The message code equals type for 0 to 3. Codes 0 and 1 fill the grid, and codes 2 and 3 fill
	 * the list. Code 4 is sent after a deletion finishes. Messages that arrive once the view is
	 * gone are dropped; a recreated view scans again.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Scan threads can finish after onDestroyView, and then the views and dialog belong to
			// a view that is gone.
			if (getView() == null) {
				return;
			}
			switch (msg.what) {
			case 0:
				if (data.size() != 0) {
					gridview.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					adapter = new WxGridAdapter(getActivity(), data, 0);
					gridview.setAdapter(adapter);
					gridview.setOnItemClickListener(WxFragment.this);
				} else {
					gridview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
				progressDialog.cancel();
				break;
			case 1:
				if (data.size() != 0) {
					gridview.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					adapter = new WxGridAdapter(getActivity(), data, 1);
					gridview.setAdapter(adapter);
					gridview.setOnItemClickListener(WxFragment.this);
				} else {
					gridview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
				progressDialog.cancel();
				break;
			case 2:
				if (data.size() != 0) {
					listview.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					adapter = new WxGridAdapter(getActivity(), data, 2);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(WxFragment.this);
				} else {
					listview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
				progressDialog.cancel();
				break;
			case 3:
				if (data.size() != 0) {
					listview.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					adapter = new WxGridAdapter(getActivity(), data, 3);
					listview.setAdapter(adapter);
					listview.setOnItemClickListener(WxFragment.this);
				} else {
					listview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
				progressDialog.cancel();
				break;
			case 4:
				progressDialog.cancel();
				// The deleted items leave data here, on the UI thread, and notifying the adapter
				// redraws the shorter list. The select-all tag, icon and the delete button are
				// reset because nothing is selected any more.
				data.removeAll((List<?>) msg.obj);
				adapter.notifyDataSetChanged();
				qx.setTag(null);
				check.setImageResource(R.drawable.ic_check_off);
				sc.setTextColor(Color.BLACK);
				sc.setBackgroundColor(0xfff4f4f4);
				if (data.size() == 0) {
					gridview.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};

	/**
	 * Images come from three sources: png or jpg files directly under rootfile; files with names
	 * of at least 32 characters anywhere under each account's "image2" and "image" trees; and jpg
	 * files in each account's "video" folder. The suffix test has no dot, so it only checks the
	 * last three characters.
	 */
	private void cltp() {
		new Thread() {
			public void run() {
				data = new ArrayList<>();
				File[] listFiles = rootfile.listFiles();
				for (int j = 0; listFiles != null && j < listFiles.length; j++) {
					File file2 = listFiles[j];
					if (file2.getName().endsWith("png")
							|| file2.getName().endsWith("jpg")) {
						Map<String, String> map = new HashMap<>();
						map.put("file", file2.getAbsolutePath());
						map.put("chose", "0");
						data.add(map);
					}
				}
				for (int i = 0; i < wxgr.size(); i++) {
					tpdd(new File(wxgr.get(i), "image2"), data);
					tpdd(new File(wxgr.get(i), "image"), data);
				}
				// video thumbnails whose video no longer exists
				for (int i = 0; i < wxgr.size(); i++) {
					File[] listFiles2 = new File(wxgr.get(i), "video")
							.listFiles();
					for (int j = 0; listFiles2 != null && j < listFiles2.length; j++) {
						File listFiles3 = listFiles2[j];
						String pathjpg = listFiles3.getAbsolutePath();
						// For ".../abc.jpg", dropping the last 4 characters gives ".../abc", and
						// ".../abc.mp4" is checked. The thumbnail is listed only when that video
						// file is missing.
						if (pathjpg.endsWith("jpg")
								&& !new File(pathjpg.substring(0,
										pathjpg.length() - 4)
										+ ".mp4").exists()) {
							Map<String, String> map = new HashMap<>();
							map.put("file", listFiles3.getAbsolutePath());
							map.put("chose", "0");
							data.add(map);
						}
					}
				}
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	/**
	 * Walks every account's "video" tree through spdd. Any exception is logged, and message 1 is
	 * still sent, so the dialog closes and whatever was collected is shown.
	 */
	private void clsp() {
		new Thread() {
			public void run() {
				try {
					data = new ArrayList<>();
					for (int i = 0; i < wxgr.size(); i++) {
						spdd(new File(wxgr.get(i), "video"));
					}
				} catch (Exception e) {
					Log.i("wo", e.toString());
				}
				handler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Same pattern as clsp, over each account's "voice2" tree. Every regular file counts, whatever
	 * its extension.
	 */
	private void clyy() {
		new Thread() {
			public void run() {
				try {
					data = new ArrayList<>();
					for (int i = 0; i < wxgr.size(); i++) {
						yydd(new File(wxgr.get(i), "voice2"));
					}
				} catch (Exception e) {
					Log.i("wo", e.toString());
				}
				handler.sendEmptyMessage(2);
			}
		}.start();
	}

	/**
	 * Only rootfile's own "Download" tree is walked, not the per-account folders.
	 */
	private void clwj() {
		new Thread() {
			public void run() {
				try {
					data = new ArrayList<>();
					wjdd(new File(rootfile, "Download"));
				} catch (Exception e) {
					Log.i("wo", e.toString());
				}
				handler.sendEmptyMessage(3);
			}
		}.start();
	}

	/**
	 * Recursive depth-first walk. Directories add only their contents, and each file adds one
	 * entry. "name" is set because list rows show it.
	 */
	private void yydd(File file) {
		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (int j = 0; listFiles != null && j < listFiles.length; j++) {
				yydd(listFiles[j]);
			}
		} else {
			Map<String, String> map = new HashMap<>();
			map.put("file", file.getAbsolutePath());
			map.put("name", file.getName());
			map.put("chose", "0");
			data.add(map);
		}
	}

	/**
	 * Same walk as yydd, used for the file category; every file is added with its name.
	 */
	private void wjdd(File file) {
		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (int j = 0; listFiles != null && j < listFiles.length; j++) {
				wjdd(listFiles[j]);
			}
		} else {
			String name = file.getName();
			Map<String, String> map = new HashMap<>();
			map.put("file", file.getAbsolutePath());
			map.put("name", name);
			map.put("chose", "0");
			data.add(map);
		}
	}

	/**
	 * Only names ending in "mp4" are kept. Its thumbnail path swaps the last four characters, so
	 * ".../v.mp4" becomes ".../v.jpg". "icon" is null when no thumbnail exists, and the delete
	 * thread checks for that.
	 */
	private void spdd(File file) {
		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (int j = 0; listFiles != null && j < listFiles.length; j++) {
				spdd(listFiles[j]);
			}
		} else {
			if (file.getName().endsWith("mp4")) {
				Map<String, String> map = new HashMap<>();
				map.put("file", file.getAbsolutePath());
				map.put("chose", "0");
				String path = file.getAbsolutePath();
				File fileicon = new File(path.substring(0, path.length() - 4)
						+ ".jpg");
				if (fileicon.exists()) {
					map.put("icon", fileicon.getAbsolutePath());
				} else {
					map.put("icon", null);
				}
				data.add(map);
			}
		}
	}

	/**
	 * Unlike the other walks, it takes the target list as a parameter. It keeps files whose names
	 * have at least 32 characters, whatever their extension.
	 */
	private void tpdd(File file, List<Map<String, String>> data) {
		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (int j = 0; listFiles != null && j < listFiles.length; j++) {
				tpdd(listFiles[j], data);
			}
		} else {
			String name = file.getName();
			if (name.length() >= 32) {
				Map<String, String> map = new HashMap<>();
				map.put("file", file.getAbsolutePath());
				map.put("chose", "0");
				data.add(map);
			}
		}

	}

	/**
	 * Cancelling the dialog in the handler is not enough, because the view can be destroyed while
	 * a scan or delete is still running.
	 */
	@Override
	public void onDestroyView() {
		// Closes the scanning or deleting dialog while its window still exists.
		progressDialog.dismiss();
		super.onDestroyView();
	}

	/**
	 * Toggles the tapped item and then rechecks the whole list, so the icon and button match the
	 * flags exactly.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// After the loop, allChosen is true only if every item has "chose" set to "1", and anyChosen
		// is true if at least one does.
		boolean allChosen = true, anyChosen = false;
		Map<String, String> map = data.get(position);
		if ("0".equals(map.get("chose"))) {
			map.put("chose", "1");
		} else {
			map.put("chose", "0");
		}
		for (int i = 0; i < data.size(); i++) {
			if ("1".equals(data.get(i).get("chose"))) {
				anyChosen = true;
			} else {
				allChosen = false;
			}
		}
		if (allChosen) {
			check.setImageResource(R.drawable.ic_check_on);
		} else {
			check.setImageResource(R.drawable.ic_check_off);
		}
		// The select-all tag follows, so its next tap matches the icon.
		qx.setTag(allChosen ? "" : null);
		if (anyChosen) {
			sc.setTextColor(Color.WHITE);
			sc.setBackgroundColor(0xff00d78d);
		} else {
			sc.setTextColor(Color.BLACK);
			sc.setBackgroundColor(0xfff4f4f4);
		}
		adapter.notifyDataSetChanged();

	}

	/**
	 * qx's tag records the select-all state: null means the next tap selects everything, and ""
	 * means it clears everything.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qx:
			// data is null when no scan ran, and empty when the scan found nothing.
			if (data==null||data.size() == 0) {
				return;
			}
			if (v.getTag() == null) {
				for (int i = 0; i < data.size(); i++) {
					data.get(i).put("chose", "1");
				}
				v.setTag("");
				sc.setTextColor(Color.WHITE);
				sc.setBackgroundColor(0xff00d78d);
				check.setImageResource(R.drawable.ic_check_on);
			} else {
				for (int i = 0; i < data.size(); i++) {
					data.get(i).put("chose", "0");
				}
				v.setTag(null);
				sc.setTextColor(Color.BLACK);
				sc.setBackgroundColor(0xfff4f4f4);
				check.setImageResource(R.drawable.ic_check_off);
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.sc:
			// The selected maps are collected first, so the background thread iterates over a
			// fixed list, and message 4 removes the same entries from data.
			final List<Map<String, String>> delfile = new ArrayList<>();
			for (int i = 0; data != null && i < data.size(); i++) {
				if ("1".equals(data.get(i).get("chose"))) {
					delfile.add(data.get(i));
				}
			}
			// With nothing selected, no dialog appears and nothing is deleted.
			if (delfile.size() != 0) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("确定删除吗？删除将不可恢复？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								// Assigning the field lets message 4 and onDestroyView close this
								// deleting dialog instead of the old scanning one.
								progressDialog = ProgressDialog.show(
										getActivity(), null, "正在删除，请稍等...",
										false);
								new Thread() {
									public void run() {
										for (int i = 0; i < delfile.size(); i++) {
											new File(delfile.get(i).get("file"))
													.delete();
											if (type == 1 && delfile.get(i).get("icon") != null) {
												new File(delfile.get(i).get(
														"icon")).delete();
											}
											// The return value of delete is ignored. Message 4
											// removes the entry from data whether or not the file
											// was actually deleted.
										}
										// The same delfile list is passed as obj, so removeAll in
										// message 4 matches the exact map instances.
										handler.obtainMessage(4, delfile).sendToTarget();
									}
								}.start();
							}
						}).setNegativeButton("取消", null).show();
			}
			break;
		}
	}

}
