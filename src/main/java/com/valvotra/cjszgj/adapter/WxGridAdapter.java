/*
 * Binds rows of string maps to cells whose look is fixed by type at construction. Types 0 and 1
 * use a grid cell with a framed background, while types 2 and 3 use a list row with a name and a
 * fixed voice or file icon. Each row's "chose" value marks the cell checked or unchecked. Type 0
 * pictures and type 1 video thumbnails load through an ImageCach made for this adapter, which gets
 * the cell's position along with the view.
 */
package com.valvotra.cjszgj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvotra.cjszgj.R;
import com.valvotra.cjszgj.utils.AppUtil;
import com.valvotra.cjszgj.utils.ImageCach;

import java.util.List;
import java.util.Map;

public class WxGridAdapter extends BaseAdapter{
	private Context context;
	private List<Map<String, String>> data;
	private ImageCach imagecach;
	/**
	 * Must stay as given for the adapter's life, since recycled cells were inflated from the
	 * layout this value chose.
	 */
	private int type;
	public WxGridAdapter(Context context,List<Map<String, String>> data,int type) {
		super();
		this.context = context;
		this.data = data;
		this.type = type;
		imagecach = new ImageCach(context);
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
		if(convertView==null){
			// Grid cells leave txt1 null and list rows leave v1 and v2 null, which is why every
			// later use of them is guarded by type.
			if(type==0||type==1){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_wxgrid, null);
				holder.v1 = convertView.findViewById(R.id.v1);
				holder.v2 = convertView.findViewById(R.id.v2);
			}else{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list, null);
				holder.txt1 = (TextView) convertView.findViewById(R.id.txt1);
			}
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Map<String, String> item = data.get(position);
		// The value is parsed as an int, so a missing or non-numeric "chose" throws. "0" is
		// unchecked, and any other number, e.g. "1", is checked.
		if(Integer.parseInt(item.get("chose"))==0){
			if(type==1||type==0){
				holder.v1.setBackgroundResource(R.drawable.wx_check_off);
			}
			holder.image2.setImageResource(R.drawable.ic_check_off);
		}else{
			if(type==1||type==0){
				holder.v1.setBackgroundResource(R.drawable.wx_check_on);
			}
			holder.image2.setImageResource(R.drawable.ic_check_on);
		}
	   
	    if(type==2){
	    	 holder.image1.setImageResource(R.drawable.ic_deep_voice);
	    	 holder.txt1.setText(item.get("name"));
	    }else if(type==3){
	    	 holder.image1.setImageResource(R.drawable.ic_deep_file);
	    	 holder.txt1.setText(item.get("name"));
	    }
	    // The position goes in the tag and also to the loaders, along with the view.
	    holder.image1.setTag(position);

	    if(type==0){
	    	// Pictures are requested at a 100 by 100 dp target size.
	    	imagecach.loadPic(holder.image1, item.get("file"), position, AppUtil.dip2px(context, 100), AppUtil.dip2px(context, 100));
	    }else if(type==1){
	        // Without an icon, a thumbnail is requested from the video file itself and the cell
	        // shows the re placeholder. With an icon, that path loads like a type 0 picture.
	        if(item.get("icon")==null){
	        	 holder.image1.setTag(position);
	        	 imagecach.loadvideoPic( item.get("file"), holder.image1, position);
	        	 holder.image1.setImageResource(R.mipmap.re);
	        }else{
	        	imagecach.loadPic(holder.image1, item.get("icon"), position, AppUtil.dip2px(context, 100), AppUtil.dip2px(context, 100));
	        }
	        
	    }
		return convertView;
	}

	class ViewHolder{
		public View v1;
		public View v2;
		public ImageView image1;
		public ImageView image2;
		public TextView txt1;
	}
	
}
