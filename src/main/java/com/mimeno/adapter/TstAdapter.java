/*
 * Lists Tst entries, each row showing sortTitle and a small image loaded through
 * Tools.loadLocalImg. A null_ drawable is shown when no image address is given. The inflater is
 * created once in the constructor and reused for every row.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeno.R;
import com.mimeno.entity.Tst;
import com.mimeno.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class TstAdapter extends BaseAdapter {
    LayoutInflater factory;
    /**
     * This initial list is replaced by the constructor argument, so a null argument leaves data
     * null.
     */
    List<Tst> data = new ArrayList<Tst>();
    private Context con;

    public TstAdapter(List<Tst> data, Context con) {
        this.data = data;
        this.con = con;
        factory = LayoutInflater.from(con);
    }

    public int getCount() {
        return this.data.size();
    }

    public Object getItem(int index) {
        return this.data.get(index);
    }

    public long getItemId(int id) {
        return id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused.
        View item = factory.inflate(R.layout.tstitem, null);
        Tst tst = data.get(position);
        TextView sortTilte = (TextView) item.findViewById(R.id.tstitle);
        sortTilte.setText(tst.sortTitle);

        ImageView smallImg = (ImageView) item.findViewById(R.id.tsimg);
        String url = tst.smallImg;
        // A null or empty address shows the null_ resource instead of loading an image.
        if (url != null && !"".equals(url)) {
            Tools.loadLocalImg(smallImg, url);

        } else {
            smallImg.setImageResource(R.drawable.null_);
        }

        return item;
    }

}
