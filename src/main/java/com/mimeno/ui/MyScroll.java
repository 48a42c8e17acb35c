package com.mimeno.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView whose scroll offset can be read from outside (for the arrow hints).
 */
public class MyScroll extends HorizontalScrollView {

	public MyScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public int computeHorizontalScrollOffset() {
		return super.computeHorizontalScrollOffset();
	}
}
