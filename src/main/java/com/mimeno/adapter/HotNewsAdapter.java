/*
 * Lists keyword hits: each row shows an item's title and its keyword text, with the first
 * case-insensitive match of the search key coloured red. When an item has an empty keyword, the
 * row instead shows a fixed label followed by the search key in red through HTML markup. The key
 * is fixed at construction and shared by all rows.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimeno.R;
import com.mimeno.entity.KeyMsg;

import java.util.ArrayList;
import java.util.List;

public class HotNewsAdapter extends BaseAdapter {
	List<KeyMsg> keyMsgs = new ArrayList<KeyMsg>(); //关键词列表
	/**
	 * This field and the ones below are scratch state overwritten on each getView call; a row
	 * keeps only what was set on it during its own call.
	 */
	KeyMsg keyMsg;
	Context context;
	TextView hot_title;
	TextView hot_from;
	String old =""; //关键词所在的字符串
	SpannableStringBuilder styled;
	String key = "";
	
	public HotNewsAdapter(List<KeyMsg> keyMsgs, Context context, String key) { //构造函数
		this.keyMsgs = keyMsgs;
		this.context = context;
		this.key=key;
	}

	public int getCount() {
		return keyMsgs.size();
	}

	public Object getItem(int position) {
		return keyMsgs.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater factory = LayoutInflater.from(context);
		View hotView = factory.inflate(R.layout.hot_item,null);	
		keyMsg = keyMsgs.get(position);	//取得某位置的数据信息。
		hot_title = (TextView)hotView.findViewById(R.id.hot_title);
		hot_title.setText(keyMsg.title);
		hot_from = (TextView)hotView.findViewById(R.id.hot_from);
		if(!"".equals(keyMsg.kw)){
			hot_from.setText(keyMsg.kw);
			old=keyMsg.kw;
			styled = new SpannableStringBuilder(old);
			// Both sides are lowercased so case is ignored, e.g. kw "Android News" with key "news"
			// gives i = 8 and j = 12, so "News" turns red; an empty key matches at 0 and yields a
			// zero-length span.
			int i = old.toLowerCase().indexOf(key.toLowerCase()); //关键字所在位置
			if(i>=0){
				int j = i+key.length();//关键字结束位置
		        styled.setSpan(new ForegroundColorSpan(Color.RED), i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		        hot_from.setText(styled);
			}
		}else{
			// The key is placed inside the font tag so only it shows in red after the label.
			hot_from.setText(Html.fromHtml("关键字:<font color=\"#ff0000\">"+key+"</font>"));
		}
		
		
		return hotView;
	}

	
}
