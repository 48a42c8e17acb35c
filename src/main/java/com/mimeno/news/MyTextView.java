/*
 * TextView that can build a colour list for the pressed, selected and normal states.
 */
package com.mimeno.news;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 列表中的文字, 按下或选中时换色
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * c[0] 按下, c[1] 选中, c[2] 平时
	 */
	public ColorStateList getColor(int[] c) {
		// ColorStateList takes the first matching state set, so pressed wins over selected and the
		// empty set catches all the rest.
		int[][] states = { { android.R.attr.state_pressed }, { android.R.attr.state_selected }, {} };
		return new ColorStateList(states, c);
	}
}
