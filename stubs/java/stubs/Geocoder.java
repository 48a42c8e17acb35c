package stubs;

import java.io.IOException;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the reverse geocoding service (GET /maps/api/geocode/json?latlng=LAT,LON, https maps.google.com):
 * answers with the place of its small table nearest to the point, as status "OK" and one result whose
 * address_components are street, district, city; "ZERO_RESULTS" when no place lies within 50 km.
 */
public class Geocoder implements HttpHandler {
	/** lat, lon, street, district, city */
	static final Object[][] PLACES = {
			{ 39.9087, 116.3975, "东长安街", "东城区", "北京市" },
			{ 39.9834, 116.3166, "中关村大街", "海淀区", "北京市" },
			{ 31.2304, 121.4737, "人民大道", "黄浦区", "上海市" },
			{ 23.1291, 113.2644, "府前路", "越秀区", "广州市" },
			{ 22.5431, 114.0579, "福中三路", "福田区", "深圳市" },
			{ 32.0603, 118.7969, "北京东路", "玄武区", "南京市" },
			{ 30.2741, 120.1551, "环城北路", "下城区", "杭州市" } };

	public void handle(HttpExchange ex) throws IOException {
		String body = "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
		try {
			String query = URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8");
			String[] latlng = query.replaceAll(".*latlng=([^&]*).*", "$1").split(",");
			Object[] place = nearest(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1]), 50);
			if (place != null) {
				StringBuilder components = new StringBuilder();
				String[] types = { "route", "sublocality", "locality" };
				for (int i = 0; i < 3; i++)
					components.append(i > 0 ? "," : "").append("{\"long_name\":\"").append(place[i + 2])
							.append("\",\"short_name\":\"").append(place[i + 2]).append("\",\"types\":[\"")
							.append(types[i]).append("\"]}");
				body = "{\"results\":[{\"address_components\":[" + components + "],\"formatted_address\":\"" + place[4]
						+ place[3] + place[2] + "\",\"geometry\":{\"location\":{\"lat\":" + place[0] + ",\"lng\":"
						+ place[1] + "}}}],\"status\":\"OK\"}";
			}
		} catch (RuntimeException e) {
			body = "{\"results\":[],\"status\":\"INVALID_REQUEST\"}";
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		SinaBlog.reply(ex, 200, body);
	}

	/** The place nearest to lat/lon within km kilometres, or null. */
	static Object[] nearest(double lat, double lon, double km) {
		Object[] best = null;
		double bestKm = km;
		for (Object[] p : PLACES) {
			double dLat = Math.toRadians((Double) p[0] - lat);
			double dLon = Math.toRadians((Double) p[1] - lon) * Math.cos(Math.toRadians(lat));
			double d = 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
			if (d <= bestKm) {
				bestKm = d;
				best = p;
			}
		}
		return best;
	}
}
