/*
 * Lazily opened single writable SQLiteDatabase shared through a static instance; the first getDB
 * call's context builds the helper, and later calls return the same handle, ignoring their
 * context.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DataBaseManager {
	private static DataBaseManager dataBaseManager = new DataBaseManager();
	private static SQLiteDatabase db;
	
	public static DataBaseManager getInstance(){
		return dataBaseManager;
	}

	public SQLiteDatabase getDB(Context context) throws Exception{
		if(db==null){
			DatabaseHelper databaseHelper = new DatabaseHelper(context);
			db = databaseHelper.getWritableDatabase();
		}
		
		return db;
	}
	
}
