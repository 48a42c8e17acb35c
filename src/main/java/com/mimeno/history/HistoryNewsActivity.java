/*
 * Shows saved news items from the local database as a list, opens one on tap, and in an edit mode
 * lets the user delete them. getData builds one map per row and stores drawable ids as Integers
 * under "cancel" and "delete". The adapter's getView chooses which icons to show from those values
 * and from myPosition. Every mode change replaces the shared data list with a fresh query and then
 * refreshes the adapter, and a delete rebuilds the adapter through myhandler. onResume reloads
 * browse-mode rows, so coming back from a news page shows what the database now holds.
 */
package com.mimeno.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeno.PublicUtil;
import com.mimeno.R;
import com.mimeno.dataservice.DataBaseManager;
import com.mimeno.newsbody.NewsBodyActivity;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryNewsActivity extends Activity {
	/**
	 * True while rows show delete controls. Only the edit button flips it, and the row click
	 * handler checks it so that no news page opens while it is set.
	 */
	private boolean editMode=false;
	/**
	 * Whether a row's delete button is currently revealed. A second tap on that same row's cancel
	 * icon reads it to hide the button again.
	 */
	private boolean isCancelDelete=false;
	private boolean delete2=true;
	/**
	 * Rows that the adapter reads on every getView call. Each handler replaces this reference, so
	 * it has to be reassigned before notifyDataSetChanged is called.
	 */
	private   List<Map<String,Object>> data;
	private   myAdapter adapter;
	/**
	 * Row whose delete button is revealed. It starts at 0, which is why the cancel handler checks
	 * isCancelDelete as well as comparing positions.
	 */
	private int myPosition;
	private Button editButton;
	private Button moreButton;
	private ListView historyListView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	 setContentView(R.layout.history1);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.registeranim);//动画效果
        findViewById(R.id.boy).startAnimation(anim);
	
	historyListView=(ListView)findViewById(R.id.historylist);
	editButton= (Button)findViewById(R.id.edit);
	moreButton= (Button)findViewById(R.id.more);
	data  = getData(null,String.valueOf(R.drawable.iconstart));
    // With no saved rows there is nothing to delete, so the edit button is hidden.
    if (data.size() == 0){
		editButton.setVisibility(View.GONE);
		Toast.makeText(HistoryNewsActivity.this, "您还没有收藏任何新闻资讯", Toast.LENGTH_SHORT).show();
	}
	adapter = new myAdapter(this);
	historyListView.setAdapter(adapter);
	moreButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	});
	editButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!editMode){
				// Entering edit mode gives every row icon_delete_1 as its cancel icon. getView
				// shows that icon and hides the delete button until one row is picked.
				data=getData(String.valueOf(R.drawable.icon_delete_1),String.valueOf(R.drawable.but_delete_jj));
				adapter.notifyDataSetChanged();
				editMode=true;
			}
			else  if(editMode){
				// Leaving edit mode drops the "cancel" key, so getView goes back to the arrow icon
				// and clears the delete listener.
				data=getData(null,String.valueOf(R.drawable.iconstart));
				adapter.notifyDataSetChanged();
				editMode=false;
			}
		}
	});
	historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			if(!editMode){
				// position indexes data directly because the list has no header rows.
				String id = (String) data.get(position).get("id");
				Intent i = new Intent( HistoryNewsActivity.this, NewsBodyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("channelId", "0");
				i.putExtras(bundle);
				HistoryNewsActivity.this.startActivity(i);
			}
		}
	});
	
	}
	/*动态获取数据源*/
	public   List<Map<String,Object>> getData(String cancelInfo,String deleteInfo){
		// Both arguments are drawable ids as strings, parsed to Integer and stored under "cancel"
		// and "delete". A null argument leaves that key out, and getView treats a missing "cancel"
		// key as browse mode.
		List<Map<String,Object>> data2 = new ArrayList<Map<String,Object>>();
		try{
		SQLiteDatabase db = DataBaseManager.getInstance().getDB(HistoryNewsActivity.this);
		// Joins history marks to node marks by id and keeps rows with type 1 and isread 3, oldest
		// first. The column order of the inner select puts the joined id at index 3, which is read
		// below.
		String sql = "select * from (select time,txt,type,historymark.id,isread from historymark left join nodemark on historymark.id=nodemark.id) where type=1 and isread=3 order by time asc";
        Cursor  cursor=db.rawQuery(sql, null);
        cursor.getCount();
        while(cursor.moveToNext())
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id",cursor.getString(3));
			if(cancelInfo!=null){map.put("cancel", Integer.parseInt(cancelInfo));}
			map.put("historynew", cursor.getString(cursor.getColumnIndex("txt")));
			map.put("historytime", cursor.getString(cursor.getColumnIndex("time")));
			if(deleteInfo!=null){map.put("delete", Integer.parseInt(deleteInfo) );}
			data2.add(map);
		}
        cursor.close();
		return data2;
		}catch(Exception ex){
			// On any failure the rows collected so far are returned, so callers get a possibly
			// short list instead of an exception.
			ex.printStackTrace();
			Config.Log("chenchaozheng", "HistoryNewsActivity getData has Exception "+ex.toString());
			return data2;
		}
	}
	
	/**
	 * Holds the views of one row. They are looked up once per inflated row and kept as its tag, so
	 * recycled rows skip findViewById.
	 */
	public final class ViewHolder{
		public ImageView cancel;
		public ImageView delete;
		public TextView historynew;
		public TextView historytime;
		}
	
	class myAdapter extends BaseAdapter{
		private LayoutInflater layoutInflater;
		public myAdapter(Context context){
			layoutInflater=LayoutInflater.from(context);
		}
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		public int getCount() {
			return data.size();
		}
		public Object getItem(int position) {
			return position;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(final int position,View convertView,ViewGroup parent){
			 ViewHolder holder =null; //ViewHolder是自己建立的类,主要用于数据的存储
			if(convertView==null){
				holder = new ViewHolder();
				convertView=layoutInflater.inflate(R.layout.historyitem, null);
				holder.cancel=(ImageView)convertView.findViewById(R.id.cancel);
				holder.delete=(ImageView)convertView.findViewById(R.id.delete);
				holder.historynew=(TextView)convertView.findViewById(R.id.historynew);
				holder.historytime=(TextView)convertView.findViewById(R.id.historytime);
				 convertView.setTag(holder); //保存到convertView中去
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
		 
			// Browse mode shows the arrow icon and hides the cancel icon.
			if(data.get(position).get("cancel")==null){
				
				holder.cancel.setVisibility(View.GONE);
				holder.delete.setBackgroundResource(R.drawable.iconin_1);
				holder.delete.setVisibility(View.VISIBLE);
				
			}else if(data.get(position).get("cancel").equals(R.drawable.icon_delete_1)){
				
				// Edit mode with no row picked: every row shows the cancel icon, and the delete
				// button is hidden but keeps its space.
				holder.cancel.setBackgroundResource(R.drawable.icon_delete_1);
				holder.cancel.setVisibility(View.VISIBLE);
				holder.delete.setVisibility(View.INVISIBLE);
				
			}else if(data.get(position).get("cancel").equals(R.drawable.icon_delete_2)){
				
				// After a cancel tap every row carries icon_delete_2. Only the row at myPosition
				// shows it together with the delete button, and the other rows look like plain
				// edit mode.
				if(position==myPosition){
					
					holder.cancel.setBackgroundResource(R.drawable.icon_delete_2);
					holder.delete.setBackgroundResource(R.drawable.but_delete_jj);
					holder.delete.setVisibility(View.VISIBLE);
					
				}else{
                    holder.cancel.setBackgroundResource(R.drawable.icon_delete_1);
					holder.delete.setVisibility(View.INVISIBLE);
				}
			}
			String str=(String) data.get(position).get("historynew");
			StringBuffer sb = new StringBuffer();
			// Titles over 14 characters are cut to their first 13 plus "...". For example, a
			// 20-character title shows 13 characters and "...", while a title of exactly 14 is
			// shown whole.
			if(str.length()>14){
			sb.append(str.substring(0,13)).append("...");
			}else{
				sb.append(str);
			}
			holder.historynew.setText(sb.toString());
			holder.historytime.setText((CharSequence)data.get(position).get("historytime"));
			
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Traced from edit mode: tapping row 2 while myPosition is 0 reveals row 2's
					// delete button. Tapping row 2 again, with isCancelDelete true, reloads
					// edit-mode rows and hides it. A first tap on row 0 matches the initial
					// myPosition, so the second branch handles that case.
					if(myPosition!=position){
						
						data=getData(String.valueOf(R.drawable.icon_delete_2),String.valueOf(R.drawable.iconstart));
						myPosition=position;
						adapter.notifyDataSetChanged();
						isCancelDelete=true;
						
					}else if(!isCancelDelete){
						
						data=getData(String.valueOf(R.drawable.icon_delete_2),String.valueOf(R.drawable.iconstart));
						myPosition=position;
						adapter.notifyDataSetChanged();
						isCancelDelete=true;
						
					}else if(isCancelDelete){
						String str=(String) data.get(position).get("historynew");
						StringBuffer sb = new StringBuffer();
						if(str.length()>13){
						sb.append(str.substring(0,12)).append("...");
						}else{
							sb.append(str);
						}
						data=getData(String.valueOf(R.drawable.icon_delete_1),String.valueOf(R.drawable.but_delete_jj));
						adapter.notifyDataSetChanged();
						isCancelDelete=false;
					}
				}
			});
			 holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the stored entry by id, then reloads edit-mode rows and has
					// myhandler rebuild the adapter, so the list stays in edit mode with no row
					// picked.
					PublicUtil.delete(HistoryNewsActivity.this,(String)data.get(position).get("id"));
					data.remove(position);
					data=getData(String.valueOf(R.drawable.icon_delete_1),String.valueOf(R.drawable.but_delete_jj));
					myhandler.sendEmptyMessage(0);
					 Toast.makeText(HistoryNewsActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
				}
			});
			if(data.get(position).get("cancel")==null){
				// In browse mode the arrow deletes nothing: a tap on it is the row's and opens it.
				holder.delete.setOnClickListener(null);
				holder.delete.setClickable(false);
			}
			 return convertView;
			}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads browse-mode rows and installs a fresh adapter. This also runs right after
		// onCreate, when the activity first appears.
		data=getData(null,String.valueOf(R.drawable.iconstart));
		adapter=new myAdapter(this);
		adapter.notifyDataSetChanged();
		historyListView.setAdapter(adapter);
		if (data.size() == 0){
			editButton.setVisibility(View.GONE);
			Toast.makeText(HistoryNewsActivity.this, "您还没有收藏任何新闻资讯", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Handles what 0, which is posted after a delete, by installing a new adapter so the list
	 * redraws from the reloaded data.
	 */
	Handler myhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0 :  {  
			 adapter=new myAdapter(HistoryNewsActivity.this);
			 adapter.notifyDataSetChanged();
			 historyListView.setAdapter(adapter);

			break;}
			default :break;
			}
		}
		
	};
}
