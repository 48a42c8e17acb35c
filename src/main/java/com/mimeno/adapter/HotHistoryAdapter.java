/*
 * Fills rows of the listhistory layout with search-history strings; a recycled row is reused and
 * only its text is reset.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimeno.R;

/**
 * Rows of the search history; " " entries are blank placeholder rows.
 */
public class HotHistoryAdapter extends BaseAdapter {
	private String[] items;
	private Context context;

	public HotHistoryAdapter(String[] items, Context context) {
		this.items = items;
		this.context = context;
	}

	public int getCount() {
		// A null array gives an empty list instead of failing.
		return items == null ? 0 : items.length;
	}

	public Object getItem(int position) {
		return items[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; recycled rows skip this and only get their text replaced.
			convertView = LayoutInflater.from(context).inflate(R.layout.listhistory, null);
		}
		((TextView) convertView.findViewById(R.id.history_text)).setText(items[position]);
		return convertView;
	}
}
