package stubs;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the network location lookup behind LocationUtil.callGear (POST /loc/json on open.nearby.example):
 * reads the cell towers (cell_id, location_area_code, mobile_country_code, mobile_network_code) and Wi-Fi
 * mac_address values of the JSON request and answers {"location":{latitude, longitude, accuracy}} for the first one
 * found in its small table (cells before Wi-Fi); unknown ids get {} (no fix).
 */
public class NetworkLocation implements HttpHandler {
	/** "mcc-mnc-lac-cid" or a BSSID -> lat, lon, accuracy in metres */
	static final Object[][] TABLE = {
			{ "460-0-4113-20481", 39.9087, 116.3975, 800 },
			{ "460-0-6188-40961", 31.2304, 121.4737, 800 },
			{ "460-1-9520-28673", 23.1291, 113.2644, 1000 },
			{ "00:1a:2b:3c:4d:01", 39.9834, 116.3166, 60 },
			{ "00:1a:2b:3c:4d:02", 22.5431, 114.0579, 60 },
			{ "00:1a:2b:3c:4d:03", 30.2741, 120.1551, 60 } };

	public void handle(HttpExchange ex) throws IOException {
		String req = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		String body = "{}";
		Matcher cell = Pattern.compile("\\{[^{}]*\"cell_id\"[^{}]*\\}").matcher(req);
		Matcher mac = Pattern.compile("\"mac_address\"\\s*:\\s*\"([^\"]+)\"").matcher(req);
		Object[] fix = null;
		while (fix == null && cell.find()) {
			String c = cell.group();
			fix = cell(field(c, "mobile_country_code"), field(c, "mobile_network_code"), field(c, "location_area_code"),
					field(c, "cell_id"));
		}
		while (fix == null && mac.find())
			fix = lookup(mac.group(1).toLowerCase());
		if (fix != null)
			body = "{\"location\":{\"latitude\":" + fix[1] + ",\"longitude\":" + fix[2] + ",\"accuracy\":" + fix[3] + "}}";
		SinaBlog.reply(ex, 200, body);
	}

	/** A field's value, quoted or not. */
	private static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1).trim() : "";
	}

	/** The table's row of a cell, its numbers compared without leading zeros ("00" -> "0"), or null. */
	static Object[] cell(String mcc, String mnc, String lac, String cid) {
		String key = "";
		for (String n : new String[] { mcc, mnc, lac, cid })
			key += (key.isEmpty() ? "" : "-") + n.trim().replaceFirst("^0+(?=\\d)", "");
		return lookup(key);
	}

	private static Object[] lookup(String key) {
		for (Object[] row : TABLE)
			if (row[0].equals(key))
				return row;
		return null;
	}
}
