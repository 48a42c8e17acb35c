/*
 * Turns cell-tower and Wi-Fi entries into a JSON lookup request, posts it over HTTP and converts
 * the reply's location object into an Android Location with provider "network". callGear keeps no
 * state and does the whole round trip on the calling thread. Any exception, from building the JSON
 * through the network to a malformed reply, is caught and reported as null, so callers only need a
 * null check.
 */
package com.mimeno.location;

import android.location.Location;

import com.mimeno.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationUtil {
	/**
	 * Network location lookup: posts the cell and Wi-Fi ids as JSON to the lookup host and returns
	 * its "location" (latitude, longitude, accuracy). Null when there are no ids, no fix or no
	 * answer within a few seconds.
	 */
	public static Location callGear(ArrayList<WifiInfoManager.WifiInfos> wifi,
			ArrayList<CellIDInfoManager.CellIDInfo> cellID) {
		try {
			JSONArray cells = new JSONArray();
			// A null list is treated as empty by the loop condition.
			for (int i = 0; cellID != null && i < cellID.size(); i++) {
				CellIDInfoManager.CellIDInfo c = cellID.get(i);
				cells.put(new JSONObject().put("cell_id", c.cellId)
						.put("location_area_code", c.locationAreaCode)
						.put("mobile_country_code", c.mobileCountryCode)
						.put("mobile_network_code", c.mobileNetworkCode));
			}
			JSONArray macs = new JSONArray();
			for (int i = 0; wifi != null && i < wifi.size(); i++) {
				// Entries without a MAC are skipped, so a list holding only such entries counts as
				// empty below.
				if (wifi.get(i).mac != null) {
					macs.put(new JSONObject().put("mac_address", wifi.get(i).mac));
				}
			}
			if (cells.length() == 0 && macs.length() == 0) {
				return null;
			}
			String req = new JSONObject().put("version", "1.1.0").put("request_address", false)
					.put("cell_towers", cells).put("wifi_towers", macs).toString();
			HttpURLConnection uc = (HttpURLConnection) new URL("http://open.nearby.example/loc/json").openConnection();
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			// A connect or a single read that takes longer than 3000 ms throws and ends in the
			// catch, returning null.
			uc.setConnectTimeout(3000);
			uc.setReadTimeout(3000);
			OutputStream out = uc.getOutputStream();
			out.write(req.getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws here for error statuses, so an error reply also ends as
			// null.
			InputStream in = uc.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buff = new byte[512];
			int rc;
			while ((rc = in.read(buff)) > 0) {
				body.write(buff, 0, rc);
			}
			in.close();
			JSONObject loc = new JSONObject(new String(body.toByteArray(), "UTF-8")).optJSONObject("location");
			if (loc == null) {
				return null;
			}
			Location location = new Location("network");
			// getDouble throws when latitude or longitude is missing, which gives null; a missing
			// accuracy becomes 0 instead.
			location.setLatitude(loc.getDouble("latitude"));
			location.setLongitude(loc.getDouble("longitude"));
			location.setAccuracy((float) loc.optDouble("accuracy", 0));
			return location;
		} catch (Exception e) {
			Config.Log("devtrace", "LocationUtil callGear has Exception " + e.toString());
			return null;
		}
	}
}
