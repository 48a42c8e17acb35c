/*
 * Checks the colour list MyTextView.getColor builds from three colours: the first for pressed, the
 * second for selected, the third for any other state.
 */
package com.mimeno.news;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.res.ColorStateList;

/** The list texts change colour when pressed or selected (NewsListAdapter, MoreActivity, ...). */
@RunWith(RobolectricTestRunner.class)
public class MyTextViewTest {
	@Test
	public void pressedSelectedAndNormalColours() {
		ColorStateList colors = new MyTextView(RuntimeEnvironment.getApplication()).getColor(new int[] { 1, 2, 3 });
		assertEquals(1, colors.getColorForState(new int[] { android.R.attr.state_pressed }, 0));
		assertEquals(2, colors.getColorForState(new int[] { android.R.attr.state_selected }, 0));
		// An empty state set falls through to the third colour.
		assertEquals(3, colors.getColorForState(new int[0], 0));
	}
}
