/*
 * Saves, looks up, counts, deletes and lists rows of the meixuntst table through the database
 * obtained from DataBaseManager, mapping rows to and from Tst objects.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mimeno.entity.Tst;
import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.List;

public class TstDataService {
	/**
	 * Stays null when getDB throws, since the exception is only logged.
	 */
	private SQLiteDatabase db;

	public TstDataService(Context context) {
		try {
			db = DataBaseManager.getInstance().getDB(context);
		} catch (Exception e) {
			e.printStackTrace();
			Config.Log("mxdev", "TstDataService getdb has Exception "
					+ e.toString());
		}
	}

	public void save(List<Tst> tsts) {
		if (tsts.size() > 0) {
			// The list is inserted back to front, so its first element gets the newest row. An
			// empty list writes nothing.
			for (int i = (tsts.size() - 1); i > -1; i--) {
				db
						.execSQL(
								"insert into meixuntst(limg, simg, ltitle, stitle, tstid, brief, url) values(?,?,?,?,?,?,?)",
								new Object[] { tsts.get(i).largeImg,
										tsts.get(i).smallImg,
										tsts.get(i).longTitle,
										tsts.get(i).sortTitle,
										tsts.get(i).tstId, tsts.get(i).brief,
										tsts.get(i).url });
			}
		}
	}

	public boolean find(String tstid) {
		Cursor cursor = db
				.rawQuery(
						"select _id,limg, simg, ltitle, stitle, brief, url from meixuntst where tstid=?",
						new String[] { String.valueOf(tstid) });
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	public void delect(String tstid) {
		db.execSQL("delete from meixuntst where tstid=?", new String[] { String
				.valueOf(tstid) });
	}
	
	//查询记录数
	public int getCount(){
		Cursor cursor = db.rawQuery("select count(*) from meixuntst", null);
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
	
	//删除所有的数据
	public void delectAll(){
		db.execSQL("delete from meixuntst");
	}
	
	//删除指定数目的记录
	public void delectTop(int endIndex){
		// Removes the first endIndex rows the subquery returns, with offset 0 and no ORDER BY.
		db.execSQL("delete from meixuntst where _id in(select _id from meixuntst limit 0,?)", new Object[]{endIndex});
	}
	
	//查询所有数据
	public List<Tst> getAll(){
		List<Tst> tsts = new ArrayList<Tst>();
		Cursor cursor = db.rawQuery("select * from meixuntst", null);
		while (cursor.moveToNext()) {
			Tst tst = new Tst();
			// The other columns are read by position, so this assumes the table's columns are in
			// the order _id, limg, simg, ltitle, stitle, tstid, brief, url.
			tst.id = cursor.getInt(cursor.getColumnIndex("_id"));
			tst.largeImg = cursor.getString(1);
			tst.smallImg = cursor.getString(2);
			tst.longTitle = cursor.getString(3);
			tst.sortTitle = cursor.getString(4);
			tst.tstId = cursor.getString(5);
			tst.brief = cursor.getString(6);
			tst.url = cursor.getString(7);
			tsts.add(tst);
		}
		cursor.close();
		return tsts;
	}
}
