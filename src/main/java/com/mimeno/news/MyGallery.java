/*
 * Gallery subclass with no added behaviour; its constructor lets layout XML inflate it.
 */
package com.mimeno.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 专题画廊
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
