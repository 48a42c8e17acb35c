/*
 * Fills a thumbnail grid for picture news with at most 20 cells, walking the list from its end so
 * the last entries come first. Each cell reads its image from a file in SdCard.getInowImgPath
 * named by Utils.dealFilesName of the item URL; when that file cannot be read, the view is tagged
 * with URL and folder and handed to ImageTask. Every exception while building a cell is swallowed
 * and the cell is returned without an image.
 */
package com.mimeno.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimeno.R;
import com.mimeno.entity.PicNewsInfo;
import com.mimeno.utils.SdCard;
import com.mimeno.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	
	private List<PicNewsInfo> thumblist;
	private LayoutInflater inflater;  //xml
	 
	public ImageAdapter(Context context, List<PicNewsInfo> thumblist){
		this.thumblist = thumblist;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Caps the cell count at 20, e.g. 35 items give 20 cells; a null list gives 0.
		int size = 0;
		if (thumblist!=null) {
			if (thumblist.size()>20) {
				size=20;
			}else {
				size=thumblist.size();
			}
		}
		return size;
	}
	
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is replaced by a new inflate on every call.
		convertView = inflater.inflate(R.layout.gridview_item, null);
		ImageView imageView = (ImageView)convertView.findViewById(R.id.imageview);
		// The image is stretched to fill the cell and takes no focus or clicks, so the grid keeps
		// handling item selection.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setSelected(false);
		imageView.setClickable(false);
		imageView.setFocusable(false);
		imageView.setFocusableInTouchMode(false);
		imageView.setLongClickable(false);
		String url =null;
		try {
			if(thumblist!=null){
				// Indexes from the end, e.g. with 35 items position 0 maps to index 34 and
				// position 19 to index 15, so only the last 20 items appear.
				PicNewsInfo picNewsInfo = this.thumblist.get(this.thumblist.size()-1-position);
				url = picNewsInfo.getUrl();

				File imageFile = null;
				BitmapDrawable tempBitmap = null;
				try {
					imageFile = new File(SdCard.getInowImgPath(),new Utils().dealFilesName(url));
					FileInputStream in = new FileInputStream(imageFile);
					tempBitmap = new BitmapDrawable(in);
					in.close();
					
				}catch (Exception e) {
			   			imageView.setTag(url+"|"+SdCard.getInowImgPath());
			   			try {
				   			new ImageTask().execute(imageView);
						} catch (Exception ee) {
						}
						
				}
				// The cached image is used only when the file was opened and decoded.
				if(imageFile!=null&&tempBitmap!=null){
					imageView.setImageBitmap(tempBitmap.getBitmap());
				}else{
					imageView.setTag(url+"|"+SdCard.getInowImgPath());
		   			try {
			   			new ImageTask().execute(imageView);  //进一个线程
					} catch (Exception e) {
					}
				} 
			}
		} catch (Exception e) {
			
		}
				
		return convertView;
	}
}
