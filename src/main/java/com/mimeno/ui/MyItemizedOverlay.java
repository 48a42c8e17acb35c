/*
 * Draws one marker per MyOverlayItem, anchored at its bottom centre, and reacts to its own focus
 * changes. Focusing a marker moves the shared popView to the item's point, fills in the title,
 * wires the button to the item's news, shows the popup and animates the map there. Losing focus
 * hides the popup. popView must already be a child of mapView, because it is moved with
 * updateViewLayout.
 */
package com.mimeno.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.mimeno.R;
import com.mimeno.entity.LocalNews;
import com.mimeno.entity.MyOverlayItem;
import com.mimeno.newsbody.NewsBodyActivity;

import java.util.ArrayList;

/**
 * Markers on the map, one per MyOverlayItem. A focused marker gets the popup view above it with
 * the item's title; the popup's button opens the item's article.
 */
public class MyItemizedOverlay extends ItemizedOverlay<MyOverlayItem> implements ItemizedOverlay.OnFocusChangeListener {
	private ArrayList<MyOverlayItem> mOverlays = new ArrayList<MyOverlayItem>();
	private Context context;
	private MapView mapView;
	private View popView;
	private MapController mapController;

	public MyItemizedOverlay(Drawable marker, Context context, MapView mapView, View popView, MapController mapController) {
		super(boundCenterBottom(marker));
		this.context = context;
		this.mapView = mapView;
		this.popView = popView;
		this.mapController = mapController;
		// populate() re-reads size() and createItem(), so it follows every change to mOverlays,
		// starting with the empty list.
		populate();
		setOnFocusChangeListener(this);
	}

	public void addOverlay(MyOverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	public void removeOverlay(int location) {
		mOverlays.remove(location);
		populate();
	}

	@Override
	protected MyOverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
		if (newFocus == null) {
			popView.setVisibility(View.GONE);
			return;
		}
		mapView.updateViewLayout(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, newFocus.getPoint(), MapView.LayoutParams.BOTTOM_CENTER));
		((TextView) popView.findViewById(R.id.map_bubbleTitle)).setText(newFocus.getTitle());
		// The cast holds because only MyOverlayItem objects are added; an item without news gets
		// no button.
		final LocalNews news = ((MyOverlayItem) newFocus).localNews;
		View btn = popView.findViewById(R.id.map_bubblebtn);
		btn.setVisibility(news == null ? View.GONE : View.VISIBLE);
		// The listener is replaced on each focus change, so it opens the news of the item focused
		// last, with the extras id, url and loc "1".
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, NewsBodyActivity.class);
				intent.putExtra("id", news.msgid);
				intent.putExtra("url", news.url);
				intent.putExtra("loc", "1");
				context.startActivity(intent);
			}
		});
		popView.setVisibility(View.VISIBLE);
		mapController.animateTo(newFocus.getPoint());
	}
}
