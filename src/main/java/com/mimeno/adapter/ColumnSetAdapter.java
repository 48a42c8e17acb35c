/*
 * Builds subscription rows showing an entry's name, description and a button that flips the
 * entry's "io" flag between "0" and "1", swapping its background and label to match. Row views
 * carry their position as tag and are reused only for that same position. The icon is read from a
 * cached file in the attention image folder, or, when that fails, the view is tagged with URL and
 * folder and handed to ImageTask.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeno.R;
import com.mimeno.entity.AttentionData;
import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ColumnSetAdapter extends BaseAdapter {

	private ArrayList<AttentionData> list;
	private Context context;
	
	public ColumnSetAdapter(Context c, ArrayList<AttentionData> list){
		this.context = c;
		this.list = list;
	}
	
	public int getCount() {
		
		return list.size();
	}

	public Object getItem(int position) {
       
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Every view built here is tagged with its Integer position at inflate time, so a recycled
		// view is returned unchanged only when it was built for this exact position; otherwise a
		// new one is inflated.
		if(convertView!=null){
			int tag = (Integer) convertView.getTag();
			if(position==tag){
				return convertView;
			}
		}
		final AttentionData atten = list.get(position);
		
		LayoutInflater factory = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout)factory.inflate(R.layout.column_item3,null);
		layout.setTag(position);
		TextView title_t3 = (TextView)layout.findViewById(R.id.title3);
		title_t3.setText(atten.getName());
		TextView content_t3 = (TextView)layout.findViewById(R.id.content3);
		content_t3.setText(atten.getDesc());
		final Button btn = (Button)layout.findViewById(R.id.btn_atten);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "0" becomes "1" and any other value, "1" or null alike, becomes "0"; the change
				// is made on the shared entry in the list, so a rebuilt row shows the same state.
				atten.setio("0".equals(atten.getio())?"1":"0");
				if ("1".equals(atten.getio())) {
					btn.setBackgroundResource(R.drawable.concern_2);
		    	    btn.setText("取消订阅");
				}else {
					btn.setBackgroundResource(R.drawable.concern_1);
		    	    btn.setText("订阅");
				}
			}
		});
		// Sets the starting look with the same rule the click handler uses.
		if ("1".equals(atten.getio())) {
			btn.setBackgroundResource(R.drawable.concern_2);
    	    btn.setText("取消订阅");
		}else {
			btn.setBackgroundResource(R.drawable.concern_1);
    	    btn.setText("订阅");
		}
		
		ImageView attenicon = (ImageView)layout.findViewById(R.id.attenicon);
		String url = atten.getUrl();
		Config.Log("ColumnSetAdapter", "url:"+url);
		File imageFile = null;
		BitmapDrawable tempBitmap = null;
		try {
			// A null URL or one without a slash throws here and is caught, which sends the icon to
			// ImageTask below.
			int urlIndex = url.lastIndexOf("/");
			String fileNameString = url.substring(urlIndex);
			imageFile = new File(Tools.getAttentionImgPath(),fileNameString);
			// Missing and empty files both report length 0 and are treated as not cached.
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
		if(imageFile==null||tempBitmap==null){
   				attenicon.setTag(url+"|"+Tools.getAttentionImgPath());
   				try {
   						new ImageTask().execute(attenicon);
   					
				} catch (Exception e) {
				}
   		}else{
   			// The decoded bitmap is not kept on the entry, so each newly built row reads the file
   			// again.
   			attenicon.setImageBitmap(tempBitmap.getBitmap());

   		}
		return layout;
		
	}

}
