/*
 * One brand row of the brand media list. It holds the name, icon address, id and type set by its
 * builder. Each time it is asked, it builds its secondbrandmediaitem view and starts an ImageTask
 * to fill in the icon.
 */
package com.mimeno.brandmedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeno.R;
import com.mimeno.adapter.ImageTask;
import com.mimeno.utils.SdCard;

/**
 * A brand row of the brand media list: its name and its icon (fetched from the icon URL).
 */
public class ContentListElement implements ListElement {
	private String title;
	private String icon;
	private String id;
	private String type;

	public ContentListElement() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public boolean isClickable() {
		return true;
	}

	@Override
	public int getLayoutId() {
		return R.layout.secondbrandmediaitem;
	}

	@Override
	public View getViewForListElement(LayoutInflater inflater, Context parent, View convertView) {
		// A fresh view on every call: convertView is not reused, so each redraw inflates the row
		// again and restarts its icon load.
		View view = inflater.inflate(getLayoutId(), null);
		((TextView) view.findViewById(R.id.title)).setText(title);
		if (icon != null && icon.length() > 0) {
			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			// The tag joins the icon address and the attention image folder with "|" for
			// ImageTask; a row without an icon keeps the layout's own image.
			iv.setTag(icon + "|" + SdCard.getAttentionImgPath());
			new ImageTask().execute(iv);
		}
		return view;
	}
}
