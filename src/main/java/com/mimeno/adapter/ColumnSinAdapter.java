/*
 * Builds news rows for a column, showing each item's title, brief and date from a list of
 * ColumnNewsInfo. The icon is made visible only for items with a non-empty image value. Text
 * colours for title, brief and time are built by MyTextView.getColor from three-colour arrays that
 * differ only in their last entry.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeno.R;
import com.mimeno.entity.ColumnNewsInfo;
import com.mimeno.news.MyTextView;

import java.util.ArrayList;

public class ColumnSinAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ColumnNewsInfo> list;
	public ColumnSinAdapter(Context c, ArrayList<ColumnNewsInfo> list) {
		this.context = c;
		this.list = list;
	}
 
	public int getCount() {
		return list.size();
	}
 
	public Object getItem(int position) {
		return position;
	}
 
	public long getItemId(int position) {
		return position;
	}
 
	/**
	 * A new row is inflated on every call; convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ColumnNewsInfo info = list.get(position);
		LayoutInflater factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout)factory.inflate(R.layout.column_item2,null);
		ImageView icon = (ImageView)layout.findViewById(R.id.icon2);
		if (info.img!=null&&!"".equals(info.img)) {
			icon.setVisibility(View.VISIBLE);
		}
		TextView time = (TextView)layout.findViewById(R.id.time2);
		// A null date leaves the layout's own text in place.
		if (info.idate!=null) {
			time.setText(info.idate);
		}
		MyTextView title = (MyTextView)layout.findViewById(R.id.title2);
		title.setText(info.title);
		// Each array holds three ARGB values; the first two are white in all three lists and only
		// the third changes per field.
		ColorStateList allWhite = title.getColor(new int[]{0xffffffff,0xffffffff,0xff565656});
    	ColorStateList allTime = title.getColor(new int[]{0xffffffff,0xffffffff,0xff778ca1});
    	title.setTextColor(title.getColor(new int[]{0xffffffff,0xffffffff,0xff000000}));
		MyTextView content = (MyTextView)layout.findViewById(R.id.content2);
		content.setText(info.brief);
		content.setTextColor(allWhite);
		time.setTextColor(allTime);
		return layout;
	}
}
