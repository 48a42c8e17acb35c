/*
 * Shows a grid of icons from an array of drawable resource IDs, inflating a new picgird cell for
 * each position. The menuList argument is accepted but not stored, so the count follows the icons
 * array only.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimeno.R;

public class PicImageAdapter extends BaseAdapter {

    private int[] _icons;
    private Context _con;

    public PicImageAdapter(Context con, String menuList[], int[] icons) {
        _con = con;
        _icons = icons;
    }

    public int getCount() {
        return _icons.length;
    }

    public Object getItem(int position) {
        // Returns the boxed resource ID at that position.
        return _icons[position];
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        View v = LayoutInflater.from(_con).inflate(R.layout.picgird, null);
        ImageView iv = (ImageView) v.findViewById(R.id.picmenuicon);
        iv.setImageResource(_icons[i]);
        return v;
    }
}
