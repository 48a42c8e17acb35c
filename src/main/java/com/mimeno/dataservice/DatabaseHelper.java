/*
 * SQLiteOpenHelper that defines the app's five tables and, on a version change, wipes local data.
 * onCreate builds meixunlist, meixuntst, nodemark, historymark and relatemark; onUpgrade drops
 * them, deletes the webview databases, shared preferences, cache and SD-card folders, then calls
 * onCreate to rebuild. The nested INewsListColumns gives the column names of meixunlist for code
 * that queries it.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mimeno.utils.Config;
import com.mimeno.utils.SdCard;

import java.io.File;

/**
 * Opens mimeno.db at DATABASE_VERSION. onCreate runs on a fresh install and onUpgrade on any older
 * stored version.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private Context context;
	static final String DATABASE_NAME = "mimeno.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which discards every table and cached
	 * file rather than migrating.
	 */
	static final int DATABASE_VERSION = 3;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Creates all five tables; onUpgrade reuses this after dropping them, so any table added here
	 * must also be added to that drop list.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// sqlite无boolean和datetime类型
		String newsListSQL = "CREATE TABLE meixunlist ( _id INTEGER PRIMARY KEY,no INTEGER,title TEXT,url TEXT,tid TEXT,msgid TEXT,lo TEXT,ce TEXT,top TEXT,tc TEXT,brief TEXT,img TEXT,from1 TEXT,idate TEXT,date TEXT,isread TEXT,created TEXT,modified INTEGER);";
        Config.Log("devtag", "DatabaseHelper onCreate newsListSQL "+newsListSQL);
        
        //历史阅读记录
        String historyNewsSQL = "CREATE TABLE historymark(_id integer primary key," +
        			 "lo text," +
        			 "id text," +
        			 "ce text," +
        			 "time text," +
        			 "isread text," +
        			 "url text" +
        			 ")";
        
        String oneNodeNewSQL = "CREATE TABLE nodemark(" +
		 "_id integer primary key," +
		 "type text," +
		 "txt text," +
		 "lp text," +
		 "sp text," +
		 "id text" +
		 ")";
        
        String relateNodeNewSQL = "CREATE TABLE relatemark(" +
                               "_id integer primary key, " +
                               "txt text," +
                               "ltp text," +
                               "lid text," +
                               "lurl text," +
                               "id text," +
                               "size text" +
                               ")";
        db.execSQL(newsListSQL);
		db
				.execSQL("CREATE TABLE meixuntst (_id integer primary key autoincrement, "
						+ "limg varchar(20),simg varchar(20),ltitle varchar(20),stitle varchar(20),"
						+ "tstid varchar(10),brief varchar(20), "
						+ "url varchar(20))");
		db.execSQL(oneNodeNewSQL);
		db.execSQL(historyNewsSQL);
        db.execSQL(relateNodeNewSQL);
        
        
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Example: a stored version of 2 against the current 3 takes this branch and clears
		// everything.
		if(oldVersion != DATABASE_VERSION){
			try {
				// 清除文件缓存; this database is open here, so its tables are dropped, not its file
				for (String table : new String[] { "meixunlist", "meixuntst", "nodemark", "historymark", "relatemark" }) {
					db.execSQL("DROP TABLE IF EXISTS " + table);
				}
				// Removes the embedded browser's database files kept by the context.
				context.deleteDatabase("webview.db");
				context.deleteDatabase("webviewCache.db");
				String pathName = "/data/data/com.mimeno/shared_prefs";
				File datas = new File(pathName);
				delteSavedFiles(datas);
				
				pathName = "/data/data/com.mimeno/cache";
				datas = new File(pathName);
				delteSavedFiles(datas);
				
				pathName = SdCard.getMimenoPah();
				datas = new File(pathName);
				delteSavedFiles(datas);
			} catch (Exception e) {
				e.printStackTrace();
			}

			onCreate(db);
		}
	}
	
	/**
	 * Deletes depth first: children go before their directory, since File.delete fails on a
	 * non-empty directory.
	 */
	public void delteSavedFiles(File file) {

		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File fi : files) {
				delteSavedFiles(fi);
			}
			file.delete();
		} else {
			file.delete();
		}
		// Logged for each path visited, whether or not its delete succeeded.
		Config.Log("devtag", "DatabaseHelper deleteSavedFiles "+file.getAbsolutePath());
	}
	
    /**
     * Column name constants for meixunlist; the default sort order's _ID matches the _id column
     * because SQLite column names ignore case.
     */
    public class INewsListColumns {

		/** The no */
		public static final String NO = "no";

		/** The title */
		public static final String TITLE = "title";

		/** The url */
		public static final String URL = "url";


		/** The tab id */
		public static final String TABID = "tid";
		
		/** The msg id */
		public static final String MSGID = "msgid";
		
		/** The lo */
		public static final String LO = "lo";

		/** The ce */
		public static final String CE = "ce";	
		
		/** The is top */
		public static final String ISTOP = "top";		
	
		/** The title color */
		public static final String TITLECOLOR = "tc";

		/** The brief */
		public static final String BRIEF = "brief";	
		
		/** The img url */
		public static final String IMGURL = "img";
		
		/** The from */
		public static final String FROM = "from1";	
		
		/** The idate */
		public static final String IDATE = "idate";
		
		/** The date */
		public static final String DATE = "date";		

		/** The is read flag */
		public static final String ISREAD = "isread";	
		
		/** The created date */
		public static final String CREATED_DATE = "created";

		/** The modified date */
		public static final String MODIFIED_DATE = "modified";

		/** The default sort order for this table */
		public static final String DEFAULT_SORT_ORDER = "_ID DESC";

	}

}
