/*
 * Keeps one flat list of section titles and ListElement rows, in the order they were added.
 * Headers use view type 0 and can't be selected; elements use type 1 and follow their own
 * isClickable. Callers add a header and then its elements, and every add refreshes the list.
 */
package com.mimeno.brandmedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimeno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Brand media list: category section headers (not clickable) followed by their brand rows.
 */
public class CustomerListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/** A String is a section header, a ListElement a row. */
	private List<Object> rows = new ArrayList<Object>();

	public CustomerListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public void addSectionHeaderItem(String title) {
		// A null title is stored as "" so the header still has a String for getView to show.
		rows.add(title == null ? "" : title);
		notifyDataSetChanged();
	}

	public void addList(List<ListElement> elements) {
		rows.addAll(elements);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The values returned here must stay below the 2 returned by getViewTypeCount.
		return rows.get(position) instanceof ListElement ? 1 : 0;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		Object row = rows.get(position);
		return row instanceof ListElement && ((ListElement) row).isClickable();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof ListElement) {
			// The element builds its own view; convertView is passed along for it to reuse or
			// ignore.
			return ((ListElement) row).getViewForListElement(inflater, context, convertView);
		}
		// Headers are inflated anew each time rather than reusing convertView.
		View header = inflater.inflate(R.layout.section, null);
		((TextView) header.findViewById(R.id.section_title)).setText((String) row);
		return header;
	}
}
