/*
 * Drives a row of page-indicator dots: each getView resets every slot to the pagenumber_ys
 * drawable and marks one slot, counted from the end by aid, with pagenumber_jj. Callers move the
 * marked dot by passing a new aid to notifyDataSetChanged(int), which stores it and then triggers
 * a redraw.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimeno.R;

public class ImageAutoAdapter extends BaseAdapter {
	private int[] pageIcons;
	private Context mContext;
	private int aid;

	public ImageAutoAdapter(Context context, int aid, int[] pageIcons) {
		this.pageIcons = pageIcons;
		this.mContext = context;
		this.aid=aid;
	}

	public int getCount() {
		return pageIcons.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The array given to the constructor is rewritten in place on every call.
		for (int i = pageIcons.length-1; i>=0; i--) {
			pageIcons[i] = R.drawable.pagenumber_ys;
		}
		// Counts from the end, e.g. length 5 with aid 0 marks index 4 and aid 4 marks index 0; aid
		// must lie between 0 and length - 1 or this throws.
		pageIcons[pageIcons.length-aid-1] = R.drawable.pagenumber_jj;

		LinearLayout select = (LinearLayout) View.inflate(mContext,
				R.layout.selectgallery, null);
		ImageView image = (ImageView) select.findViewById(R.id.select);
		
		image.setBackgroundResource(pageIcons[position]);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));

		return image;
	}
	
	/**
	 * aid is stored before notifying so the redraw marks the new slot.
	 */
	public void notifyDataSetChanged(int aid){
		this.aid=aid;
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(){
		super.notifyDataSetChanged();
	}

}
