/*
 * Builds a channel picker from the "tab" rows of the data service: visible channels become a
 * three-column grid of labelled icons, with a button below it. Picking a grid cell copies that
 * channel's fields into the static TempData, hides the view and passes the channel id to the
 * listener; the button hides the view and passes null. Each time the view is made visible, the
 * button is refreshed from TempData, so it shows the channel picked last.
 */
package com.mimeno.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeno.dataservice.IMimeNoDataService;
import com.mimeno.dataservice.MimeNoDataService;
import com.mimeno.entity.TempData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 新闻频道选择: 频道 (pref "tab") 的图标格子, 中部按钮为当前频道
 */
public class CategoryView extends LinearLayout {

	public interface OnRefreshListener {
		/** tid 为 null 表示点击了中部按钮 */
		void refresh(String tid);
	}

	private OnRefreshListener listener;
	/**
	 * channels and icons are filled together, so a grid position indexes both lists.
	 */
	private List<String[]> channels = new ArrayList<String[]>();
	private List<Drawable> icons = new ArrayList<Drawable>();
	private Button center;

	public CategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		IMimeNoDataService mxDataService = new MimeNoDataService();
		Map<Integer, String[]> tabInfos = mxDataService.getParsedMap(context, "tab");
		// Map keys are read in order as 0 to size()-1.
		for (int i = 0; tabInfos != null && i < tabInfos.size(); i++) {
			String[] row = tabInfos.get(i);
			// Rows with five or fewer fields, or with "0" in field 3, are left out. The icon is
			// fetched by the map key i, while both lists use the filtered position.
			if (row.length > 5 && !"0".equals(row[3])) { // isshow
				channels.add(row);
				icons.add(mxDataService.getItemIcon(context, tabInfos, i));
			}
		}
		GridView grid = new GridView(context);
		grid.setNumColumns(3);
		grid.setAdapter(new BaseAdapter() {
			public int getCount() {
				return channels.size();
			}

			public Object getItem(int position) {
				return channels.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView cell = new TextView(getContext());
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 10, 0, 10);
				cell.setText(channels.get(position)[2]);
				cell.setCompoundDrawablesWithIntrinsicBounds(null, icons.get(position), null, null);
				return cell;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] row = channels.get(position);
				TempData.tid = row[0];
				TempData.newsTypeId = row[1];
				TempData.newsType = row[2];
				TempData.centerIcon = icons.get(position);
				// centerId is the position in the filtered grid, not the map key.
				TempData.centerId = position;
				pick(row[0]);
			}
		});
		addView(grid, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		center = new Button(context);
		center.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pick(null);
			}
		});
		addView(center, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	public void setVisibility(int visibility) {
		// Only a change to VISIBLE reads TempData; the GONE set by pick leaves the button as it
		// is.
		if (visibility == VISIBLE) { // 中部按钮显示当前频道
			center.setText(TempData.newsType);
			center.setCompoundDrawablesWithIntrinsicBounds(null, TempData.centerIcon, null, null);
		}
		super.setVisibility(visibility);
	}

	private void pick(String tid) {
		// The view is already hidden when the listener runs.
		setVisibility(GONE);
		if (listener != null) {
			listener.refresh(tid);
		}
	}
}
