/*
 * Shows LocalNews items as rows with a title and a date, coloring the title by the item's isread
 * flag. Each getView inflates a new row. The fields loacl_title, loacl_time, view and newsInfo are
 * overwritten on each call and only hold the row built last.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mimeno.R;
import com.mimeno.entity.LocalNews;
import com.mimeno.news.MyTextView;

import java.util.ArrayList;
import java.util.List;

public class LocalNewsAdapter extends BaseAdapter{

	/**
	 * This initial list is replaced by the constructor argument.
	 */
	List<LocalNews> localMsgs =new ArrayList<LocalNews>();
	LocalNews newsInfo;
	MyTextView loacl_title,loacl_time;
	View view;
	Context context ;
	public LocalNewsAdapter(List<LocalNews> localMsgs1,Context context){
		this.localMsgs=localMsgs1;
		this.context = context;
	}
	
	public int getCount() {
		return localMsgs.size();
	}

	
	public Object getItem(int position) {
		return localMsgs.get(position);
	}

	
	public long getItemId(int id) {
		return id;
	}
	/**
	 * Rebuilt on every getView call; the two lists share their first two colors and differ only in
	 * the third.
	 */
	ColorStateList allBlack,allWhite;
	
	public View getView(int position, View convertView, ViewGroup parent) {
		view = LayoutInflater.from(context).inflate(R.layout.localitem, null);
		loacl_title = (MyTextView)view.findViewById(R.id.loacl_title);
		loacl_time = (MyTextView)view.findViewById(R.id.loacl_time);
		
		newsInfo = localMsgs.get(position);
		loacl_title.setText(newsInfo.title);
		loacl_time.setText(newsInfo.idate);
		
		 allBlack = loacl_title.getColor(new int[]{Color.WHITE,Color.WHITE,0xff205AB1,});
		 allWhite = loacl_time.getColor(new int[]{Color.WHITE,Color.WHITE,0xff7D7D7D,});
		
		// Only an isread value of exactly "1" gives the title the same colors as the date; null or
		// any other value uses allBlack.
		if("1".equals(newsInfo.isread)){
			loacl_title.setTextColor(allWhite);
		}else{
			loacl_title.setTextColor(allBlack);
		}
		
	
		loacl_time.setTextColor(allWhite);
		return view;
	}
	

}
