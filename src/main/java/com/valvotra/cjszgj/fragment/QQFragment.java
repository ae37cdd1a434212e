package com.valvotra.cjszgj.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valvotra.cjszgj.QQzqActivity;
import com.valvotra.cjszgj.R;
import com.valvotra.cjszgj.adapter.WxGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists items of one kind (picture, video, voice, file) from lists that QQzqActivity already
 * holds, and lets the user select and delete them. The argument "title" chooses the kind.
 */
public class QQFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {

	private View empty;
	private View qx;
	private TextView sc;
	private List<File> wxgr = new ArrayList<>();
	private List<Map<String, String>> data;
	private GridView gridview;
	private ListView listview;
	private BaseAdapter adapter;
	private ImageView check;
	private int type;
	private ProgressDialog progressDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wx, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		// The dialog is shown before any data is loaded. Every message from 0 to 3 cancels it, so
		// each branch below must send exactly one of those messages.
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
		// The arguments must contain "title". If it matches none of the four values, no message is
		// sent, data stays null, and the scanning dialog is never cancelled.
		Bundle bundle = getArguments();
		if ("图片".equals(bundle.getString("title"))) {
			type = 0;
			// The list is shared with QQzqActivity, not copied. Deleting items here removes them
			// from the activity's list as well.
			data = QQzqActivity.imageData;
			// Handling is posted to the handler rather than done inline, so it runs after
			// onCreateView has returned the view.
			handler.sendEmptyMessage(0);
		} else if ("视频".equals(bundle.getString("title"))) {
			type = 1;
			data = QQzqActivity.videoData;
			handler.sendEmptyMessage(1);
		} else if ("语音".equals(bundle.getString("title"))) {
			type = 2;
			data = QQzqActivity.voiceData;
			handler.sendEmptyMessage(2);
		} else if ("文件".equals(bundle.getString("title"))) {
			type = 3;
			data = QQzqActivity.fileData;
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * The message code equals type for 0 to 3. Codes 0 and 1 fill the grid, and codes 2 and 3 fill
	 * the list. Code 4 is sent after a deletion finishes.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (data.size() != 0) {
					gridview.setVisibility(View.VISIBLE);
					empty.setVisibility(View.GONE);
					adapter = new WxGridAdapter(getActivity(), data, 0);
					gridview.setAdapter(adapter);
					gridview.setOnItemClickListener(QQFragment.this);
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
					gridview.setOnItemClickListener(QQFragment.this);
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
					listview.setOnItemClickListener(QQFragment.this);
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
					listview.setOnItemClickListener(QQFragment.this);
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
				// The view swaps to the empty state only once every item has been deleted. Both
				// views are hidden because this code handles all four types.
				if (data.size() == 0) {
					gridview.setVisibility(View.GONE);
					listview.setVisibility(View.GONE);
					empty.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// After the loop, allChosen is true only if every item has "chose" set to "1", and anyChosen
		// is true if at least one does. For example, with 3 items and 2 selected, allChosen is false
		// and anyChosen is true.
		boolean allChosen = true, anyChosen = false;
		Map<String, String> map = data.get(position);
		// Any value other than "0" counts as selected, so a tap sets it back to "0".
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
		// When every item is selected, the select-all icon shows as on.
		if (allChosen) {
			check.setImageResource(R.drawable.ic_check_on);
		} else {
			check.setImageResource(R.drawable.ic_check_off);
		}
		// The select-all tag follows, so its next tap matches the icon.
		qx.setTag(allChosen ? "" : null);
		// The delete button looks active only while at least one item is selected.
		if (anyChosen) {
			sc.setTextColor(Color.WHITE);
			sc.setBackgroundColor(0xff00d78d);
		} else {
			sc.setTextColor(Color.BLACK);
			sc.setBackgroundColor(0xfff4f4f4);
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qx:
			// With no items, the tap is ignored, so the tag and colours are left unchanged.
			if (data.size() == 0) {
				return;
			}
			// The tag on the select-all view records its state. Null means the next tap selects
			// everything, and non-null means the next tap clears everything.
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
			if (delfile.size() != 0) {
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("确定删除吗？删除将不可恢复？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								progressDialog = ProgressDialog.show(
										getActivity(), null, "正在删除，请稍等...",
										false);
								new Thread() {
									public void run() {
										for (int i = 0; i < delfile.size(); i++) {
											// The return value of delete is ignored. Message 4
											// removes the entry from data whether or not the file
											// was actually deleted.
											new File(delfile.get(i).get("file"))
													.delete();
											// Video entries also delete the file named by "icon",
											// which QQ video entries may lack.
											if (type == 1 && delfile.get(i).get("icon") != null) {
												new File(delfile.get(i).get(
														"icon")).delete();
											}
										}
										// Message 4 takes the entries out of data and refreshes on
										// the handler's thread after every file has been processed.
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
