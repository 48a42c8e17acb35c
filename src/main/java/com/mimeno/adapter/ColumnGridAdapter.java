/*
 * Builds one grid cell per attention entry: a square picture with a checkbox carrying the entry's
 * name, ticked when its flag is "1". The picture comes from the bitmap the entry already holds,
 * else from a cached file in the attention image folder, else the view is tagged with its URL and
 * folder and handed to ImageTask. A bitmap read from file is stored back on the entry, so later
 * calls for that position skip the file read.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimeno.R;
import com.mimeno.entity.AttentionData;
import com.mimeno.entity.TempData;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;

import java.io.File;
import java.io.FileInputStream;

public class ColumnGridAdapter extends BaseAdapter {
	private Context context;
	private AttentionData[] attentions;
	public ColumnGridAdapter(Context c, AttentionData[] attentions) {
		this.context = c;
		this.attentions=attentions;
	}
 
	public int getCount() {
		return attentions.length;
	}
 
	public Object getItem(int position) {
		return position;
	}
 
	public long getItemId(int position) {
		return position;
	}
 
	/**
	 * A fresh layout is inflated on every call and convertView is not reused.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		AttentionData atten = attentions[position];
		
		LayoutInflater factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout)factory.inflate(R.layout.columnview,null);
		ImageView iv = (ImageView)layout.findViewById(R.id.pic);
		CheckBox cb = (CheckBox)layout.findViewById(R.id.checkbox);
        // Subtracts 40 pixels from the screen width and splits the rest into three columns, e.g.
        // 480 gives 440 / 3 = 146 with integer division; using it for both sides keeps the picture
        // square.
        int w = (TempData.screenWidth-20-20) / 3;
        iv.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        iv.setBackgroundResource(R.drawable.my_pic_1);
        // The checkbox only shows state, so taps fall through to the grid item instead of toggling
        // the box.
        cb.setFocusable(false);
        cb.setClickable(false);
        cb.setText(atten.getName());
		// Only "1" ticks the box; any other value, null included, leaves it unticked.
		if ("1".equals(atten.getio())) 
			cb.setChecked(true);
		Bitmap bm = atten.getBitmap();
		if (bm!=null) {
			iv.setImageBitmap(bm);
		}
		else//download图片
		{
			String url = atten.getUrl();
			Config.Log("", "name:"+atten.getName());
			Config.Log("", "url:"+url);
			// With no URL the placeholder background stays and nothing is loaded.
			if(url!=null&&!"".equals(url)){
				File imageFile = null;
				BitmapDrawable tempBitmap = null;
				try {
					// The name keeps its leading slash, e.g. ".../pics/a.png" gives "/a.png"; a
					// URL with no slash throws here, is caught, and falls through to ImageTask.
					int urlIndex = url.lastIndexOf("/");
					String fileNameString = url.substring(urlIndex);
					imageFile = new File(Tools.getAttentionImgPath(),fileNameString);
					// A missing file also reports length 0, so both missing and empty files count
					// as not cached.
					if(imageFile.length()==0){
						imageFile=null;
						Config.Log("", "imageFile.length()==0");
					}else{
						FileInputStream in = new FileInputStream(imageFile);
						tempBitmap = new BitmapDrawable(in);
						in.close();
					}
				} catch (OutOfMemoryError e) {
					
				}catch(Exception e){
					
				}
				// Any failure above, including out of memory, leaves one of the two null; the tag
				// joins URL and folder with "|".
				if(imageFile==null||tempBitmap==null){
					Config.Log("", "errbitmap");
		   			iv.setTag(url+"|"+Tools.getAttentionImgPath());
		   			try {
		   				new ImageTask().execute(iv);
					} catch (Exception e) {
					}
		   		}else{
		   			atten.setBitmap(tempBitmap.getBitmap());
		   			iv.setImageBitmap(atten.getBitmap());
		   		}

			}
	            
		}
		return layout;
	}
}
