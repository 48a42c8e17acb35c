package com.mimeno.location;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.mimeno.utils.Config;

import java.util.ArrayList;

public class CellIDInfoManager {
	public class CellIDInfo {
		public int cellId;
		public int locationAreaCode;
		public String mobileCountryCode;
		public String mobileNetworkCode;
	}

	/**
	 * Returns the serving GSM cell (id, area code, and the operator's country and network codes),
	 * or an empty list when the phone reports no GSM cell.
	 */
	public ArrayList<CellIDInfo> getCellIDInfo(Context context) {
		ArrayList<CellIDInfo> cells = new ArrayList<CellIDInfo>();
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			if (tm.getCellLocation() instanceof GsmCellLocation && operator != null && operator.length() > 3) {
				GsmCellLocation gsm = (GsmCellLocation) tm.getCellLocation();
				CellIDInfo cell = new CellIDInfo();
				cell.cellId = gsm.getCid();
				cell.locationAreaCode = gsm.getLac();
				cell.mobileCountryCode = operator.substring(0, 3);
				cell.mobileNetworkCode = operator.substring(3);
				cells.add(cell);
			}
		} catch (Exception e) {
			Config.Log("devtrace", "CellIDInfoManager getCellIDInfo has Exception " + e.toString());
		}
		return cells;
	}
}
