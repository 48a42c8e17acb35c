/*
 * Reports the BSSID of the access point the device is currently connected to, wrapped as a
 * one-element list of WifiInfos. The WifiManager is fetched again on each call.
 */
package com.mimeno.location;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.ArrayList;

public class WifiInfoManager {
	public class WifiInfos{
		public String mac;
	}
	WifiManager  wm;
	public ArrayList<WifiInfos> getWifiInfo(Context context){
		ArrayList<WifiInfos> wifi=new ArrayList<WifiInfos>();
		wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfos oneBaseStation=new WifiInfos();
		oneBaseStation.mac=wm.getConnectionInfo().getBSSID();
		wifi.add(oneBaseStation);
		return wifi;
	}
}
