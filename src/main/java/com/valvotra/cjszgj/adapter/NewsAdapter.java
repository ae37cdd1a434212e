/*
 * Binds a list of map rows to list items, each showing either a news entry with up to three
 * thumbnails or a native express ad view. A row's "type" key picks the kind. When it is null, the
 * row is news and is read by title, author_name, date, ratio r and three thumbnail URLs. Otherwise
 * the value is the ad view itself. Views are recycled through a ViewHolder kept in the row's tag,
 * and thumbnails load through the shared ImageLoader.
 */
package com.valvotra.cjszgj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.valvotra.cjszgj.R;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * ListView适配器
 */
public class NewsAdapter extends BaseAdapter{
	/**
	 * The caller's list is kept by reference, so changes to it show up only after
	 * notifyDataSetChanged.
	 */
	private List<Map<String, Object>> data;
	private Context context;
	public NewsAdapter(List<Map<String, Object>> data,Context context) {
		super();
		this.data = data;
		this.context = context;
		
	}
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
		// One layout serves both kinds of row, so any recycled view can hold news or an ad; which
		// child is visible is set on every bind below.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_news, null);
			holder.txt1 = (TextView) convertView.findViewById(R.id.txt_title);
			holder.txt2 = (TextView) convertView.findViewById(R.id.author);
			holder.txt3 = (TextView) convertView.findViewById(R.id.date);
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.image3);
			holder.v1 = (LinearLayout) convertView.findViewById(R.id.layout1);
			holder.v2 = (LinearLayout) convertView.findViewById(R.id.layout2);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = data.get(position);
		if(item.get("type")==null){
			// Three thumbnails share the screen width minus 40 dp. If 40 dp came to 120 px on a
			// 1080 px screen, each would be (1080 - 120) / 3 = 320 px wide.
			int width = (AppUtil.getScreenWidth(context)-AppUtil.dip2px(context, 40))/3;
			// The height is the width divided by the float in r, truncated: with 320 px and r =
			// "1.5", 320 / 1.5 = 213.3 gives 213 px. A missing or non-numeric r makes getView
			// throw.
			int height = (int) (width / Float.parseFloat(item.get("r").toString()));
			holder.image1.getLayoutParams().height = height;
			holder.image2.getLayoutParams().height = height;
			holder.image3.getLayoutParams().height = height;
			ImageLoader imageLoader = ImageLoader.getInstance();
			 
			// Each of these keys, and the three thumbnail keys, must be present, since toString on
			// a missing value throws; an empty thumbnail URL is allowed and leaves that slot on
			// the placeholder.
			holder.txt1.setText(item.get("title").toString());
			holder.txt2.setText(item.get("author_name").toString());
			holder.txt3.setText(item.get("date").toString());
			String s1 = item.get("thumbnail_pic_s").toString();
			String s2 = item.get("thumbnail_pic_s2").toString();
			String s3 = item.get("thumbnail_pic_s3").toString();
			
	     	// Reset to the placeholder and no tag first so a recycled row never shows the previous
	     	// row's pictures, loaded or still loading.
	     	holder.image1.setImageResource(R.drawable.tx1);
	     	holder.image2.setImageResource(R.drawable.tx1);
	     	holder.image3.setImageResource(R.drawable.tx1);
	     	holder.image1.setTag(null);
	     	holder.image2.setTag(null);
	     	holder.image3.setTag(null);
	     	
	     	if(!TextUtils.isEmpty(s1)){
	     		// The tag is the position followed by the slot digit, e.g. row 12 slot 1 gives
	     		// "121", and the same string is handed to the loader with the URL.
	     		holder.image1.setTag(position+"1");
	     		imageLoader.loadAbsListViewImage_1(s1, parent, position+"1", holder.image1,1);
	     	}
	     	if(!TextUtils.isEmpty(s2)){
	     		holder.image2.setTag(position+"2");
	     		imageLoader.loadAbsListViewImage_1(s2, parent, position+"2", holder.image2,1);
	     	}
	     	if(!TextUtils.isEmpty(s3)){
	     		holder.image3.setTag(position+"3");
	     		imageLoader.loadAbsListViewImage_1(s3, parent, position+"3", holder.image3,1);
	     	}
	     	// Both visibilities are set because a recycled view may last have shown an ad.
	     	holder.v1.setVisibility(View.VISIBLE);
	     	holder.v2.setVisibility(View.GONE);
		}else{
			NativeExpressADView ad = (NativeExpressADView) item.get("type");
			holder.v1.setVisibility(View.GONE);
	     	holder.v2.setVisibility(View.VISIBLE);
	     	// Clears whatever ad this recycled container held before the current one is added.
	     	holder.v2.removeAllViews();
	     	ad.render();
            // An ad view can have only one parent, so it leaves the row that held it before.
            if (ad.getParent() != null) {
            	((ViewGroup) ad.getParent()).removeView(ad);
            }
            holder.v2.addView(ad);
		}
		
		return convertView;
	}
    
	
	
	
	/**
	 * Caches the row's child views once per inflated row; v1 holds the news content and v2 the ad
	 * container.
	 */
	class ViewHolder{
		public LinearLayout v1;
		public LinearLayout v2;
		public TextView txt1;
		public TextView txt2;
		public TextView txt3;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
	}

}
