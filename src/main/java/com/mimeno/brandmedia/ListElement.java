package com.mimeno.brandmedia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A list element.
 */
public interface ListElement {
	
	/**
	 * Checks whether this list element is clickable.
	 */
	boolean isClickable();
	
	/**
	 * Obtains the ID of the layout for this element.
	 */
	int getLayoutId();

	/**
	 * Obtains a view for this element.
	 * 
	 * @param inflater		the inflater to assist with view creation
	 * @param parent		the context of this element
	 * @param convertView	a view to reuse
	 * 
	 * @return the view for this element
	 */
	View getViewForListElement(LayoutInflater inflater, Context parent, View convertView);

}
