/*
 * Reads and writes the Android telephony provider's APN table through a ContentResolver taken from
 * the provider's package context. findApn turns the rows of a query into ApnDetailInfo objects,
 * findPreferred reads the single preferred-APN row, and setPrefered points that row at a given id.
 * changeAPN ties these together: it makes preferred any existing APN whose value contains "net",
 * and if none exists it inserts one built from the network operator code and makes that preferred.
 * checkIsNet reports whether the current preferred APN contains "net".
 */
package com.mimeno.apn;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.mimeno.utils.Config;

import java.util.ArrayList;
import java.util.List;

public class ApnInfoManager {

	private static final String APN_3GNET = "3gnet";
	private static final String APN_CMNET = "cmnet";
	private static final String PREFERENCE_PACKAGE = "com.android.providers.telephony";

	private static final Uri APN_TABLE_URI = Uri.parse("content://telephony/carriers");
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
	/**
	 * Set by changeAPN when an existing "net" APN is found and never reset, so once true, later
	 * changeAPN calls on this object skip the insertion path.
	 */
	private boolean hasNetAPN;
	private ContentResolver contentResolver;

	/**
	 * Holds the last APN row that changeAPN built and inserted.
	 */
	private ApnDetailInfo net;
	private Context context;

	/**
	 * If the provider package is not found, the stack trace is printed and the caller's own
	 * context is kept, so the resolver and the telephony service lookup come from that context
	 * instead.
	 */
	public ApnInfoManager(Context context) {
		// use the telephony provider's package context to reach the APN tables
		try {
			context = context.createPackageContext(PREFERENCE_PACKAGE, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		contentResolver = context.getContentResolver();
		this.context = context;
	}

	/**
	 * Returns false when the provider has no preferred row. Otherwise returns true if the
	 * preferred apn value contains "net" anywhere, for example "3gnet" or "cmnet".
	 */
	public boolean checkIsNet() {
		boolean b = false;

		ApnDetailInfo preferred = findPreferred();
		if (preferred != null) {
			b = preferred.getApn().indexOf("net") != -1;
		}

		return b;
	}

	public void changeAPN() {
		try {
			TelephonyManager tel = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
			findApn(null, null);
			int apnsize = findApn(null, null).size();
			String apnName;
			// The whole table is queried again on each pass. Each APN whose value contains "net"
			// is made preferred in turn, so the last match in query order is the one left
			// preferred.
			for(int i=0; i< apnsize; i++) {
				apnName = findApn(null, null).get(i).getApn();
				if (apnName.indexOf("net") != -1) {
					// The id is found by querying on the apn value and taking the first row
					// returned, which may differ from row i when several rows share that value.
					setPrefered(findApn("apn = ?", new String[] { apnName }).get(0).getId());
					hasNetAPN = true;
					Config.Log("ApnDebug","ApnInfoManager setAPN use default net apn");
				}
			}

			// The network operator string holds the MCC digits followed by the MNC digits. It must
			// be longer than 3 characters so that substring(3) leaves a non-empty MNC.
			final String operator = tel.getNetworkOperator();
			if (!this.hasNetAPN) {
				if ((operator != null) && (operator.length() > 3)) {
					String numeric = operator;
					// "46000" is rewritten to "46002" before splitting. For example, "46001" gives
					// mcc "460", mnc "01" and APN "3gnet", while "46000" gives numeric "46002",
					// mnc "02" and APN "cmnet".
					if ("46000".equals(operator)) {
						numeric = "46002";
					}
					String mcc = numeric.substring(0, 3);
					String mnc = numeric.substring(3);
					net = new ApnDetailInfo();
					if ("46001".equals(numeric)) {
						apnName = APN_3GNET;
					}else{
						apnName = APN_CMNET;
					}

					net.setName(apnName);
					net.setNumeric(numeric);
					net.setMcc(mcc);
					net.setMnc(mnc);
					net.setApn(apnName);
					net.setType("default");
					net.setCurrent(1);
					// The insert does not return an id here. The row is therefore looked up again
					// by its apn value, and the first match supplies the id to make preferred.
					this.insert(net);
					Integer apnid = findApn("apn = ?", new String[] { apnName }).get(0).getId();
					setPrefered(apnid);
					Config.Log("ApnDebug","ApnInfoManager setAPN set new net apn");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Config.Log("ApnDebug","ApnInfoManager changeAPN has Exception " + e.toString());
		}
	}

	/**
	 * The selection and its arguments go to the provider unchanged, and null for both returns
	 * every row. The result is never null: if the cursor is null or has no rows, the list is
	 * empty. Column indexes are looked up by name for each row, so the order of the projection
	 * does not matter here.
	 */
	private List<ApnDetailInfo> findApn(String selection, String[] selectionArgs) {
		ApnDetailInfo apnInfo;
		List<ApnDetailInfo> apns = new ArrayList<ApnDetailInfo>();
		Cursor cursor = contentResolver.query(APN_TABLE_URI,
				new String[] { "name", "numeric", "mcc", "mnc", "apn", "user",
						"server", "password", "proxy", "port", "mmsproxy",
						"mmsport", "mmsc", "type", "_id" }, selection, selectionArgs,
				null);
		if (cursor != null) {
			// On an empty cursor, moveToFirst leaves the cursor past the last row, so isAfterLast
			// is already true and the loop body never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				apnInfo = new ApnDetailInfo();

				int nameColumn = cursor.getColumnIndex("name");
				String name = cursor.getString(nameColumn);
				apnInfo.setName(name);

				int numericColumn = cursor.getColumnIndex("numeric");
				String numeric = cursor.getString(numericColumn);
				apnInfo.setNumeric(numeric);

				int mccColumn = cursor.getColumnIndex("mcc");
				String mcc = cursor.getString(mccColumn);
				apnInfo.setMcc(mcc);

				int mncColumn = cursor.getColumnIndex("mnc");
				String mnc = cursor.getString(mncColumn);
				apnInfo.setMnc(mnc);

				int apnColumn = cursor.getColumnIndex("apn");
				String apn = cursor.getString(apnColumn);
				apnInfo.setApn(apn);

				int userColumn = cursor.getColumnIndex("user");
				String user = cursor.getString(userColumn);
				apnInfo.setUser(user);

				int serverColumn = cursor.getColumnIndex("server");
				String server = cursor.getString(serverColumn);
				apnInfo.setServer(server);

				int passwordColumn = cursor.getColumnIndex("password");
				String password = cursor.getString(passwordColumn);
				apnInfo.setPassword(password);

				int proxyColumn = cursor.getColumnIndex("proxy");
				String proxy = cursor.getString(proxyColumn);
				apnInfo.setProxy(proxy);

				int portColumn = cursor.getColumnIndex("port");
				String port = cursor.getString(portColumn);
				apnInfo.setPort(port);

				int mmsproxyColumn = cursor.getColumnIndex("mmsproxy");
				String mmsproxy = cursor.getString(mmsproxyColumn);
				apnInfo.setMmsproxy(mmsproxy);

				int mmsportColumn = cursor.getColumnIndex("mmsport");
				String mmsport = cursor.getString(mmsportColumn);
				apnInfo.setMmsport(mmsport);

				int mmscColumn = cursor.getColumnIndex("mmsc");
				String mmsc = cursor.getString(mmscColumn);
				apnInfo.setMmsc(mmsc);

				int typeColumn = cursor.getColumnIndex("type");
				String type = cursor.getString(typeColumn);
				apnInfo.setType(type);

				int idColumn = cursor.getColumnIndex("_id");
				// The row id is read with getInt and boxed, so it fits the Integer id of ApnInfo
				// and the int parameter of setPrefered.
				Integer id = Integer.valueOf(cursor.getInt(idColumn));
				apnInfo.setId(id);

				apns.add(apnInfo);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return apns;
	}

	/**
	 * Reads only the first row, taking the five columns by position, so the getter indexes must
	 * match the projection order. Returns null if there is no cursor or no row. Fields outside
	 * these five stay unset on the result.
	 */
	private ApnDetailInfo findPreferred() {
		ApnDetailInfo info = null;
		Cursor apnCursor = contentResolver.query(PREFERRED_APN_URI,
				new String[] { "_id", "apn", "type", "proxy", "port" }, null,
				null, null);
		Integer id;
		String type;
		String apn;
		String proxy;
		String port;
		// moveToFirst returns false on an empty cursor, which skips building the result and leaves
		// info null.
		if ((apnCursor != null) && (apnCursor.moveToFirst())) {
			id = Integer.valueOf(apnCursor.getInt(0));
			apn = apnCursor.getString(1);
			type = apnCursor.getString(2);
			proxy = apnCursor.getString(3);
			port = apnCursor.getString(4);

			info = new ApnDetailInfo();
			info.setId(id);
			info.setType(type);
			info.setApn(apn);
			info.setProxy(proxy);
			info.setPort(port);
		}
		if (apnCursor != null) {
			apnCursor.close();
		}
		return info;
	}

	/**
	 * Writes the given id as apn_id to the preferred-APN URI with no selection. Returns true
	 * whenever update completes without an SQLException, whatever row count it reports.
	 */
	public boolean setPrefered(int apnId) {
		boolean b = false;
		ContentValues values = new ContentValues();
		values.put("apn_id", apnId);
		try {
			contentResolver.update(PREFERRED_APN_URI, values, null, null);
			b = true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Most ApnDetailInfo getters turn null into "", so unset fields are written as empty strings.
	 * name, numeric and current are passed through as they are, and may be null. Thread.dumpStack
	 * prints the current call stack to standard error on each insert.
	 */
	private void insert(ApnDetailInfo info) {
		Thread.dumpStack();
		ContentValues values = new ContentValues();
		String name = info.getName();
		values.put("name", name);
		String numeric = info.getNumeric();
		values.put("numeric", numeric);
		String mcc = info.getMcc();
		values.put("mcc", mcc);
		String mnc = info.getMnc();
		values.put("mnc", mnc);
		String apn = info.getApn();
		values.put("apn", apn);
		String user = info.getUser();
		values.put("user", user);
		String server = info.getServer();
		values.put("server", server);
		String password = info.getPassword();
		values.put("password", password);
		String proxy = info.getProxy();
		values.put("proxy", proxy);
		String port = info.getPort();
		values.put("port", port);
		String mmsproxy = info.getMmsproxy();
		values.put("mmsproxy", mmsproxy);
		String mmsport = info.getMmsport();
		values.put("mmsport", mmsport);
		String mmsc = info.getMmsc();
		values.put("mmsc", mmsc);
		String type = info.getType();
		values.put("type", type);
		Integer current = info.getCurrent();
		values.put("current", current);

		this.contentResolver.insert(APN_TABLE_URI, values);
	}

	/**
	 * A non-static inner class, so it can only be created with an enclosing ApnInfoManager
	 * instance, as findApn and changeAPN do. The string getters, except getName and getNumeric, go
	 * through getValue and so never return null.
	 */
	public class ApnDetailInfo extends ApnInfo {
		private String name;
		private String numeric;
		private String mcc;
		private String mnc;
		private String user;
		private String server;
		private String password;
		private String proxy;
		private String port;
		private String mmsproxy;
		private String mmsport;
		private String mmsprotocol;
		private String mmsc;
		private Integer current;
		public ApnDetailInfo() {
			super();
		}

		public ApnDetailInfo(Integer id, String apn,String type, String name,
				String numeric, String mcc, String mnc, String user,
				String server, String password, String proxy, String port,
				String mmsproxy, String mmsport, String mmsprotocol,
				String mmsc, Integer current) {
			super(id, apn, type);
			this.name = name;
			this.numeric = numeric;
			this.mcc = mcc;
			this.mnc = mnc;
			this.user = user;
			this.server = server;
			this.password = password;
			this.proxy = proxy;
			this.port = port;
			this.mmsproxy = mmsproxy;
			this.mmsport = mmsport;
			this.mmsprotocol = mmsprotocol;
			this.mmsc = mmsc;
			this.current = current;
		}

		public Integer getCurrent() {
			return current;
		}
		public String getMcc() {
			return getValue(mcc);
		}
		public String getMmsc() {
			return getValue(mmsc);
		}
		public String getMmsport() {
			return getValue(mmsport);
		}
		public String getMmsprotocol() {
			return getValue(mmsprotocol);
		}
		public String getMmsproxy() {
			return getValue(mmsproxy);
		}
		public String getMnc() {
			return getValue(mnc);
		}
		public String getName() {
			return name;
		}
		public String getNumeric() {
			return numeric;
		}
		public String getPassword() {
			return getValue(password);
		}
		public String getPort() {
			return getValue(port);
		}
		public String getProxy() {
			return getValue(proxy);
		}
		public String getServer() {
			return getValue(server);
		}
		public String getUser() {
			return getValue(user);
		}
		public void setCurrent(Integer current) {
			this.current = current;
		}
		public void setMcc(String mcc) {
			this.mcc = mcc;
		}

		public void setMmsc(String mmsc) {
			this.mmsc = mmsc;
		}

		public void setMmsport(String mmsport) {
			this.mmsport = mmsport;
		}

		public void setMmsprotocol(String mmsprotocol) {
			this.mmsprotocol = mmsprotocol;
		}

		public void setMmsproxy(String mmsproxy) {
			this.mmsproxy = mmsproxy;
		}

		public void setMnc(String mnc) {
			this.mnc = mnc;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setNumeric(String numeric) {
			this.numeric = numeric;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public void setPort(String port) {
			this.port = port;
		}

		public void setProxy(String proxy) {
			this.proxy = proxy;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public void setUser(String user) {
			this.user = user;
		}
	}
}
