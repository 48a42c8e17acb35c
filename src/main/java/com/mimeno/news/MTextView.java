/*
 * TextView subclass with no added behaviour; its constructor lets layout XML inflate it.
 */
package com.mimeno.news;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图片画廊的说明文字
 */
public class MTextView extends TextView {

	public MTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
