package com.mimeno;

import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * The main screen's tab host and bottom radio bar, set by MainActivity so other screens can reach them.
 */
public class Constant {
	public static RadioGroup group;
	public static TabHost tabHost;
}
