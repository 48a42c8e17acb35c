/*
 * Shows hot keywords in key_item cells. Each entry is a string array whose first element is the
 * text and whose third is a color string; the second is not read here. Rows are reused when the
 * list offers one.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimeno.R;

import java.util.List;

/**
 * Hot keyword cells; an item is {keyword, newscount, color}, the keyword shown in its color.
 */
public class KeyItemAdapter extends BaseAdapter {
	private List<String[]> items;
	private Context context;

	public KeyItemAdapter(List<String[]> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public int getCount() {
		// Unlike the history adapter, this one needs a non-null list.
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.key_item, null);
		}
		String[] item = items.get(position);
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(item[0]);
		// Color.parseColor accepts forms such as "#RRGGBB". Any string it rejects falls back to
		// black, and so does an array too short to have a third element, because that exception is
		// caught too.
		try {
			text.setTextColor(Color.parseColor(item[2]));
		} catch (Exception e) {
			text.setTextColor(Color.BLACK);
		}
		return convertView;
	}
}
