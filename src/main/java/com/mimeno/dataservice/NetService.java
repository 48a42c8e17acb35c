/*
 * Sends requests to two HTTP services and turns their replies into parsed data or stored settings;
 * the request methods report outcomes to callers through Android Handler messages. Each news
 * request builds a single <req .../> XML element whose cmd attribute names the operation and POSTs
 * it as UTF-8. The reply is read as zlib bytes through decompress when the reply header "encoding"
 * is "zlib", or as UTF-8 lines otherwise. Any usable reply then goes to a SAX helper that disables
 * external entities and drives a content handler, either one the caller supplies or one built on
 * the spot. The nearby part instead builds a quoted key/value request string, always inflates the
 * reply, and saves the returned session id in preferences. The remaining helpers read keyword
 * lists and history from SharedPreferences and test whether a timestamp is a day old.
 */
package com.mimeno.dataservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.mimeno.utils.Config;
import com.mimeno.utils.Tools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Keeps no fields; every request opens its own connection, and the network methods block the
 * calling thread until the reply has been read.
 */
public class NetService {
	
	
	/**
	 * Sends cmd getst with the session id and message stamp, then parses the reply with a new
	 * PaserTstXml built on the context. The handler gets what=1 once a usable reply has gone
	 * through the parser, and what=0 when any exception escapes. An empty reply, or one containing
	 * ret="-1", sends no message at all, so the caller cannot rely on hearing back in that case.
	 */
	public static void getTst(Context context, String msg_stamp,
			String sessionid, Handler handler) {
		try {
			URL url = new URL("http://s.newsapp.example");
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			// The five-second limit covers opening the connection only; reading the reply is not
			// bounded by it.
			uc.setConnectTimeout(5000);
			uc.connect();

			StringBuffer sbBuffer = new StringBuffer();
			// sessionid and msg_stamp are placed inside double-quoted attributes as given, so they
			// are expected to hold no quote, < or & characters; only getKeyMsg escapes a value.
			sbBuffer.append("<req  ")
					.append("cmd=\"getst\" ").append("pid=\"4.2\" ")
					.append("sessionid=\"" + sessionid + "\" ")
					.append("msgstamp=\"" + msg_stamp + "\" ").append("/>");
			Config.Log("loginrequest", sbBuffer.toString());
			OutputStream outputStream = uc.getOutputStream();
			outputStream.write(sbBuffer.toString().getBytes("UTF-8"));
			outputStream.close();

			InputStream content;
			String resp;
// The header named "encoding" picks the decoding path. When it is absent or has any other value,
// the body is read as text. For "zlib" the whole body is buffered first, because decompress works
// on one complete array.
if("zlib".equals(uc.getHeaderField("encoding"))){  
				content = uc.getInputStream( );  
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();  
				byte[] buff = new byte[100];   
				int rc = 0;  
				// read returns -1 at end of stream, which ends the loop; each pass copies at most
				// 100 bytes.
				while ((rc = content.read(buff, 0, 100)) > 0) {  
						swapStream.write(buff, 0, rc);  
				}  
				byte[] in_b = swapStream.toByteArray();  
				// If inflating throws, decompress hands back the raw bytes, and those are then
				// decoded as text unchanged.
				byte[] con = decompress(in_b);
						resp = new String(con,"utf-8");
			}
else{
				content = uc.getInputStream();
				BufferedReader in = new BufferedReader(
						new InputStreamReader(content, "UTF-8"));

				StringBuffer lineBuffer = new StringBuffer();

				// readLine drops line terminators and the lines are joined with nothing between
				// them, so a reply "<a>\n<b/>" becomes "<a><b/>" and text spread over several
				// lines loses its breaks.
				while (true) {
					String line = in.readLine();
					if (line == null) {
						break;
					}
					lineBuffer.append(line);
				}
				resp = lineBuffer.toString().trim();
}
			content.close();
			uc.disconnect();
			Config.Log("resp", resp);
			// Failure is detected by plain text search, so ret="-1" anywhere in the reply, even
			// inside element text, skips both parsing and the message.
			if (resp != null && !"".equals(resp)
					&& !resp.contains("ret=\"-1\"")) {
				// PaserTst catches and logs its own parse errors, so what=1 is still sent when the
				// XML was malformed.
				PaserTst(resp, context);
			
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			Config.Log("loginresponse", "" + e);
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	

	/**
	 * Runs one SAX parse of resp with a new factory, reader and PaserTstXml per call.
	 * resp.getBytes() encodes with the platform default charset, which is UTF-8 on Android and so
	 * matches how the reply was decoded. Any parse exception is logged and swallowed, so the
	 * caller is not told.
	 */
	private static void PaserTst(String resp, Context context) {
		SAXParserFactory spf = SAXParserFactory.newInstance(); 
		try {
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			// Must run after getXMLReader and before parse, since features set on a reader only
			// affect parses that start later.
			disableExternalEntities(xr);

			PaserTstXml myPaser = new PaserTstXml(context);
			xr.setContentHandler(myPaser);

			ByteArrayInputStream strmBytes = new ByteArrayInputStream(
					resp.getBytes());
			xr.parse(new InputSource(strmBytes));

		
		} catch (Exception e) {

			Config.Log("loginresponse", "" + e);
			e.printStackTrace();
		}
	}

	/**
	 * Sends cmd getkeywords and parses the reply with a new PaserKeywordsXml built on the context.
	 * Success is what=11, and any exception gives what=10 without logging. An empty or ret="-1"
	 * reply sends nothing.
	 */
	public static void geKeywords(Context context, String sessionid,
			Handler handler) {
		try {
			URL url = new URL("http://s.newsapp.example");
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			uc.setConnectTimeout(5000);
			uc.connect();

			StringBuffer sbBuffer = new StringBuffer();
			sbBuffer.append("<req  ").append("cmd=\"getkeywords\" ")
					.append("pid=\"4.2\" ").append("sessionid=\"" + sessionid + "\" ").append("/>");
			Config.Log("loginrequest", sbBuffer.toString());
			OutputStream outputStream = uc.getOutputStream();
			outputStream.write(sbBuffer.toString().getBytes("UTF-8"));
			outputStream.close();
			String resp;
if(uc.getHeaderField("encoding")!=null&&"zlib".equals(uc.getHeaderField("encoding"))){
				Config.Log("", "uc.getRequestProperty2 = "
						+ uc.getHeaderField("encoding"));
				InputStream content = uc.getInputStream();

				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();  
				byte[] buff = new byte[100];   
				int rc = 0;  
				while ((rc = content.read(buff, 0, 100)) > 0) {  
						swapStream.write(buff, 0, rc);  
				}  
				byte[] in_b = swapStream.toByteArray();  
				byte[] con = decompress(in_b);

						resp = new String(con,"utf-8");
				content.close();
}
else{			InputStream content = uc.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					content, "UTF-8"));

			StringBuffer lineBuffer = new StringBuffer();

			while (true) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				lineBuffer.append(line);
			}
			 resp = lineBuffer.toString().trim();
			Config.Log("resp", resp);
			content.close();
}
			uc.disconnect();
			if (resp != null && !"".equals(resp)
					&& !resp.contains("ret=\"-1\"")) {
				// As with the other parse helpers, parse errors are swallowed inside, so what=11
				// follows even a failed parse.
				PaserKeywords(resp, context);

				Message msg = new Message();
				msg.what = 11;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 10;
			handler.sendMessage(msg);
		}

	}

	private static void PaserKeywords(String resp, Context context) {
		// 生成SAX解析器工厂
		SAXParserFactory spf = SAXParserFactory.newInstance(); // 创建一个解析器
		try {
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);

			PaserKeywordsXml myPaser = new PaserKeywordsXml(context);
			xr.setContentHandler(myPaser);

			ByteArrayInputStream strmBytes = new ByteArrayInputStream(
					resp.getBytes());
			xr.parse(new InputSource(strmBytes));

		} catch (Exception e) {

			Config.Log("loginresponse", "" + e);
			e.printStackTrace();
		}

	}

	/**
	 * Sends cmd getkeywordmsg and parses into the myPaser instance supplied by the caller, so the
	 * parsed results are read from that object after the handler receives what=12. Exceptions give
	 * what=10, the same code geKeywords uses for failure, so a handler shared by both cannot tell
	 * which of them failed.
	 */
	public static void getKeyMsg(Context context, String sessionid,
			String keyword,String getmore, String msg_stamp, String his_stamp, Handler handler,PaserKeyMsgXml myPaser) {
		try {
			URL url = new URL("http://s.newsapp.example");
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			uc.setConnectTimeout(5000);
			uc.connect();

			StringBuffer sbBuffer = new StringBuffer();
			sbBuffer.append("<req  ").append("cmd=\"getkeywordmsg\" ")
					.append("pid=\"4.2\" ").append("sessionid=\"" + sessionid + "\" ")
					.append("keyword=\"" + escapeXml(keyword) + "\" ")
					.append("msgstamp=\"" + msg_stamp + "\" ")
					.append("hisstamp=\"" + his_stamp + "\" ")
					.append("getmore=\"" + getmore + "\" ").append("/>");
			Config.Log("loginrequest", sbBuffer.toString());
			OutputStream outputStream = uc.getOutputStream();
			outputStream.write(sbBuffer.toString().getBytes("UTF-8"));
			outputStream.close();
			String resp;
if(uc.getHeaderField("encoding")!=null&&"zlib".equals(uc.getHeaderField("encoding"))){
				Config.Log("", "uc.getRequestProperty2 = "
						+ uc.getHeaderField("encoding"));
				InputStream content = uc.getInputStream();

				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();  
				byte[] buff = new byte[100];   
				int rc = 0;  
				while ((rc = content.read(buff, 0, 100)) > 0) {  
						swapStream.write(buff, 0, rc);  
				}  
				byte[] in_b = swapStream.toByteArray();  
				byte[] con = decompress(in_b);

						resp = new String(con,"utf-8");
}
else{			InputStream content = uc.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					content, "UTF-8"));

			StringBuffer lineBuffer = new StringBuffer();

			while (true) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				lineBuffer.append(line);
			}
			 resp = lineBuffer.toString().trim();
			Config.Log("resp", resp);
}
			Config.Log("resp", resp);
			if (resp != null && !"".equals(resp)
					&& !resp.contains("ret=\"-1\"")) {
				PaserKeyMsg(resp, context,myPaser);

				Message msg = new Message();
				msg.what = 12;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			Config.Log("loginresponse", e + "---------");
			Message msg = new Message();
			msg.what = 10;
			handler.sendMessage(msg);
		}

	}
	/**
	 * Unlike PaserTst, it reuses the caller's handler object, so calling it twice with the same
	 * handler feeds both documents into the same instance.
	 */
	private static void PaserKeyMsg(String resp, Context context,PaserKeyMsgXml myPaser) {
		// 生成SAX解析器工厂
		SAXParserFactory spf = SAXParserFactory.newInstance(); // 创建一个解析器
		try {
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);

			xr.setContentHandler(myPaser);

			ByteArrayInputStream strmBytes = new ByteArrayInputStream(
					resp.getBytes());
			xr.parse(new InputSource(strmBytes));

		} catch (Exception e) {

			Config.Log("loginresponse", "" + e);
			e.printStackTrace();
		}

	}

	
	/**
	 * Sends cmd getmsg for the fixed tab 90000 with isc 0 and the given cell id; loadbottom goes
	 * into the isgetnew attribute. Results land in the caller's paseNearNewsXml. The handler gets
	 * what=1 on success and what=0 on exception, the same codes getTst uses.
	 */
	public static void getNearNews(Context context, String sessionid,
			String loadbottom, String msg_stamp, String his_stamp,
			Handler handler,String cellid,PaserNearNewsXml paseNearNewsXml) {
		try {
			URL url = new URL("http://s.newsapp.example");
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			uc.setConnectTimeout(5000);
			uc.connect();

			StringBuffer sbBuffer = new StringBuffer();
			sbBuffer.append("<req  ")
					.append("cmd=\"getmsg\" ")
					.append("pid=\"4.2\" ")
					.append("tabid=\"90000\" ")
					.append("sessionid=\"" + sessionid + "\" ")
					.append("msgstamp=\"" + msg_stamp + "\" ")
					.append("hisstamp=\"" + his_stamp + "\" ")
					.append("isgetnew=\"" + loadbottom + "\" ")
					.append("isc=\"0\" ")
					.append("cellid=\""+cellid+"\" ")
					.append("/>");
			Config.Log("loginrequest", sbBuffer.toString());

			OutputStream outputStream = uc.getOutputStream();
			outputStream.write(sbBuffer.toString().getBytes("UTF-8"));
			outputStream.close();

			String resp;

			if(uc.getHeaderField("encoding")!=null&&"zlib".equals(uc.getHeaderField("encoding"))){
								Config.Log("", "uc.getRequestProperty2 = "
										+ uc.getHeaderField("encoding"));
								InputStream content = uc.getInputStream();

								ByteArrayOutputStream swapStream = new ByteArrayOutputStream();  
								byte[] buff = new byte[100];   
								int rc = 0;  
								while ((rc = content.read(buff, 0, 100)) > 0) {  
										swapStream.write(buff, 0, rc);  
								}  
								byte[] in_b = swapStream.toByteArray();  

								byte[] con = decompress(in_b);

								resp = new String(con,"utf-8");
			}
			else{
							InputStream content = uc.getInputStream();
							BufferedReader in = new BufferedReader(
									new InputStreamReader(content, "UTF-8"));

							StringBuffer lineBuffer = new StringBuffer();

							while (true) {
								String line = in.readLine();
								if (line == null) {
									break;
								}
								lineBuffer.append(line);
							}
							resp = lineBuffer.toString().trim();
		}
			Config.Log("resp", resp);
			if (resp != null && !"".equals(resp)
					&& !resp.contains("ret=\"-1\"")) {
				PaseNearNews(resp, context,paseNearNewsXml);
			
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			Config.Log("loginresponse", e + "---------");
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Public, so callers can parse a reply they already hold into their own handler; parse errors
	 * are logged under "nearbyresponse" and swallowed.
	 */
	public static void PaseNearNews(String resp, Context context,PaserNearNewsXml paseNearNewsXml) {
		// 生成SAX解析器工厂
		SAXParserFactory spf = SAXParserFactory.newInstance(); // 创建一个解析器
		try {
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);

			xr.setContentHandler(paseNearNewsXml);

			ByteArrayInputStream strmBytes = new ByteArrayInputStream(
					resp.getBytes());
			xr.parse(new InputSource(strmBytes));

		} catch (Exception e) {

			Config.Log("nearbyresponse", "" + e);
			e.printStackTrace();
		}

	}

	/**
	 * Sends cmd getlocationmsg with the cell id, cid, both stamps and isgetnew, and parses the
	 * reply into the caller's paseLocalNews.
	 */
	public static void getLocalNews(Context context, Handler handler,PaseLocalNewsXml paseLocalNews, String sessionId,
			String cellId, String cid, String msg_stamp, String his_stamp,
			String isgetnew) {
		try {
			URL url = new URL("http://s.newsapp.example");
			HttpURLConnection uc = (HttpURLConnection) url.openConnection();
			uc.setDoInput(true);
			uc.setDoOutput(true);
			uc.setRequestMethod("POST");
			uc.setConnectTimeout(5000);
			uc.connect();

			StringBuffer sbBuffer = new StringBuffer();
			sbBuffer.append("<req  ").append("cmd=\"getlocationmsg\" ")
					.append("pid=\"4.2\" ")
					.append("sessionid=\"" + sessionId + "\" ")
					.append("cellid=\"" + cellId + "\" ")
					.append("cid=\"" + cid + "\" ")
					.append("msgstamp=\"" + msg_stamp + "\" ")
					.append("hisstamp=\"" + his_stamp + "\" ")
					.append("isgetnew=\"" + isgetnew + "\" ").append("/>");
			Config.Log("loginrequest", sbBuffer.toString());

			OutputStream outputStream = uc.getOutputStream();
			outputStream.write(sbBuffer.toString().getBytes("UTF-8"));
			outputStream.close();
			
			String resp;

			if(uc.getHeaderField("encoding")!=null&&"zlib".equals(uc.getHeaderField("encoding"))){
								Config.Log("", "uc.getRequestProperty2 = "
										+ uc.getHeaderField("encoding"));
								InputStream content = uc.getInputStream();

								ByteArrayOutputStream swapStream = new ByteArrayOutputStream();  
								byte[] buff = new byte[100];   
								int rc = 0;  
								while ((rc = content.read(buff, 0, 100)) > 0) {  
										swapStream.write(buff, 0, rc);  
								}  
								byte[] in_b = swapStream.toByteArray();  

								byte[] con = decompress(in_b);

								resp = new String(con,"utf-8");
				}
			else{
							InputStream content = uc.getInputStream();
							BufferedReader in = new BufferedReader(
									new InputStreamReader(content, "UTF-8"));

							StringBuffer lineBuffer = new StringBuffer();

							while (true) {
								String line = in.readLine();
								if (line == null) {
									break;
								}
								lineBuffer.append(line);
							}
							resp = lineBuffer.toString().trim();

			}
			Config.Log("resp", resp);
			if (resp != null && !"".equals(resp)
					&& !resp.contains("ret=\"-1\"")) {
				PaseLocalNews(resp, context,paseLocalNews);

				Message msg = new Message();
				// The success code depends on cid: "90000" gives what=1 and "90002" gives what=2.
				// Any other cid leaves what at its default 0, the same value an exception sends.
				if ("90000".equals(cid)) {
					msg.what = 1;
				} else if ("90002".equals(cid)) {
					msg.what = 2;
				}
				handler.sendMessage(msg);
			}

		} catch (Exception e) {
			Config.Log("loginresponse", e + "---------");
			Message msg = new Message();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Follows the same single-parse pattern as PaseNearNews and logs under the same
	 * "nearbyresponse" tag.
	 */
	public static void PaseLocalNews(String resp, Context context,PaseLocalNewsXml paseLocalNewsXml) {
		// 生成SAX解析器工厂
		SAXParserFactory spf = SAXParserFactory.newInstance(); // 创建一个解析器
		try {
			SAXParser sp = spf.newSAXParser();

			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);

			xr.setContentHandler(paseLocalNewsXml);

			ByteArrayInputStream strmBytes = new ByteArrayInputStream(
					resp.getBytes());
			xr.parse(new InputSource(strmBytes));

		} catch (Exception e) {

			Config.Log("nearbyresponse", "" + e);
			e.printStackTrace();
		}

	}

	// 关闭外部实体解析，解析器不支持时忽略
	private static void disableExternalEntities(XMLReader xr) {
		// Each setFeature can throw when the reader does not recognise or support the feature. If
		// the first call throws, the second is skipped; either way parsing goes ahead.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
		}
	}

	// 转义XML属性值中的特殊字符
	public static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Ampersands are replaced first so that the entities added by the later replacements are
		// not escaped again; with the order reversed, "<" would become "&amp;lt;". For example,
		// a"b&c becomes a&quot;b&amp;c. Single quotes are left as they are, which is enough for
		// the double-quoted attributes built here.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}
/////////////////////////周边////////////////////////////////////
	public static void getNearSession(Context context, Location location) {

		// Asks the nearby service (cmd getcategories) for a session and stores a non-empty
		// sessionid under that key in the "meixuntag" preferences. Every failure is only logged,
		// so the stored value simply stays as it was.
		Map<String, String> map = new HashMap<String, String>();
		SharedPreferences settings = context.getSharedPreferences("meixuntag",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();

		double longitude;
		double latitude;
		try {
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			} else {
				// Without a location the coordinates are sent as zero, so the location string
				// starts "0.0,0.0," followed by the operator's mcc and mnc.
				latitude = 0;
				longitude = 0;
			}
			/* 请求数据的数据 */
			map.put("city", "1");
			map.put("location", new StringBuilder().append(latitude)// 地理座标，格式：纬度，经度，移动国家代和移动网络代码
					.append(",").append(longitude).append(",")
					.append(Tools.getOperator(context).get("mcc")).append(",")
					.append(Tools.getOperator(context).get("mnc"))
					.toString());
			map.put("imei", Tools.getIMEI(context));
			map.put("pid", "0.2");
			// 请求数据
			map.put("cmd", "getcategories");
			map.put("vid", "1.0");
			map.put("citystamp", "");
			// 数据换成json数据
			StringBuffer stringBuffer = getRequstStr(map);
			Config.Log("req", stringBuffer.toString());
			// 发送到服务器，并请求数据的返回结果
			String response = getResponseStr(stringBuffer);
			Config.Log("resp", response);
			// json解析
			JSONObject jsonObject = new JSONObject(response);
			// optString returns "" rather than null for a missing key, so this test in effect
			// requires a non-empty sessionid.
			if (jsonObject.optString("sessionid") != null
					&& !"".equals(jsonObject.optString("sessionid"))) {
				edit.putString("sessionid", jsonObject.optString("sessionid"));
				
				edit.commit();
				Config.Log("resp",edit.commit()+"");
			}

		} catch (Exception e) {
			Config.Log("sessionid", "" + e);
		}

	}
	
	/**
	 * Inflates zlib-wrapped data, as produced by compress, in 1 KB steps until the stream ends. If
	 * inflate returns nothing while it needs more input or a dictionary, the loop stops and the
	 * bytes inflated so far are returned. Truncated input therefore yields partial output rather
	 * than an endless loop, and empty input returns an empty array. If inflate throws, for example
	 * on data that is not zlib, the original bytes come back unchanged.
	 */
	public static byte[] decompress(byte[] data) {
		byte[] output = new byte[0];  
		Inflater decompresser = new Inflater();
		decompresser.reset();  
		decompresser.setInput(data);  
		
		ByteArrayOutputStream o = new ByteArrayOutputStream(data.length);  
		try {  
			byte[] buf = new byte[1024];  
				while (!decompresser.finished()) {  
					int i = decompresser.inflate(buf);  
					// 数据不完整时无法继续解压
					if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
						break;
					}
					o.write(buf, 0, i);  }
			
				output = o.toByteArray();  
				}
			catch (Exception e) {  
				output = data;  
				e.printStackTrace();  
				}
			finally {  
				try {  
					o.close();  
					} 
				catch (IOException e) {  
					e.printStackTrace();  
				}  
			}  
		// end releases the inflater's native memory; the Inflater cannot be used afterwards.
		decompresser.end();  
		return output;  
	}

	/**
	 * Deflates data at the default level into zlib format, so decompress(compress(x)) gives back
	 * x. finish() is called before the loop so that deflate eventually reports finished; without
	 * it the loop would never end. On an exception the input is returned uncompressed.
	 */
	public static byte[] compress(byte[] data) {
		byte[] output = new byte[0];

		Deflater compresser = new Deflater();

		compresser.reset();
		compresser.setInput(data);
		compresser.finish();
		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			output = data;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		compresser.end();
		return output;
	}
	/*****************************************************/
	// 拼接request字符串
	public static StringBuffer getRequstStr(Map<String, String> map)
			throws Exception {
		// Produces request={"k":"v",...} with the pairs in the map's iteration order, which a
		// HashMap does not fix. For {cmd=getcategories} the result is
		// request={"cmd":"getcategories"}. Values are not escaped, so they are expected to hold no
		// double quote.
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("request={");
		try {
			// 数据的赋值
			for (Object obj : map.keySet()) {
				preRequest(stringBuffer, (String) obj, map.get(obj));
			}
		} catch (Exception e) {

		}
		// Removes the trailing comma left by preRequest. With an empty map there is no comma, so
		// lastIndexOf returns -1 and delete throws StringIndexOutOfBoundsException to the caller.
		stringBuffer.delete(stringBuffer.lastIndexOf(","), stringBuffer.length());
		stringBuffer.append("}");
		
		return stringBuffer;
	}
	/**
	 * POSTs the request string to the nearby service over the connection Tools.getConection
	 * returns, and always inflates the reply without checking any header. Any exception in the
	 * exchange is printed and swallowed, leaving the result null. The finally block ignores errors
	 * while disconnecting and closing.
	 */
	public static String getResponseStr(StringBuffer requstStr) throws Exception {
		HttpURLConnection urlConnection = null;
		InputStream content = null;
		String response = null;
		try {
			urlConnection = Tools.getConection("http://open.nearby.example/open.php");
			OutputStream outputStream = urlConnection.getOutputStream();
			outputStream.write(requstStr.toString().getBytes("UTF-8"));
			outputStream.close();
			content = urlConnection.getInputStream();
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();  
			byte[] buff = new byte[100];   
			int rc = 0;  
			while ((rc = content.read(buff, 0, 100)) > 0) {  
					swapStream.write(buff, 0, rc);  
			}  
			byte[] in_b = swapStream.toByteArray();  

			byte[] con = decompress(in_b);
					response = new String(con,"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			try {
				urlConnection.disconnect();
				content.close();
			} catch (Exception e) {
				
			}
		}
		return response;
	}
	// 请求参数在json数据中的拼接
	public static StringBuffer preRequest(StringBuffer stringBuffer, String key,
			String value) throws Exception {
		// Each pair ends with a comma, which getRequstStr trims from the last one; a null value is
		// written as "null" inside the quotes.
		stringBuffer.append("\"" + key + "\":\"" + value + "\",");
		return stringBuffer;
	}
	/**
	 * Reads the preference under key, where a missing key gives "". The value is split first on
	 * the literal <item> marker, then each piece on commas. For "a,b<item>c" the result is
	 * [[a,b],[c]]; an empty or missing value gives one entry holding [""].
	 */
	public static List<String[]> getKeyWords(String key,
		SharedPreferences sPreferences) throws Exception {
	String temp = sPreferences.getString(key, "");
	
	List<String[]> tempList = new ArrayList<String[]>();
	String[] tempbuffer = temp.split("<item>");
	for (int i = 0; i < tempbuffer.length; i++) {
		String[] item = tempbuffer[i].split(",");
		tempList.add(item);
		Config.Log("item", "" + item);
	}
	return tempList;
}
	/**
	 * Parses stamp as yyyy-MM-dd HH:mm:ss in the device's default time zone. Returns true once the
	 * current time reaches the same clock time one day later, so a stamp at 10:00:00 counts as
	 * overdue from 10:00:00 the next day. A stamp the pattern cannot parse throws ParseException
	 * to the caller.
	 */
	public static boolean overDue(String stamp) throws Exception {
		Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(stamp);
        Calendar sDay = Calendar.getInstance();
        sDay.setTime(d);
        sDay.add(Calendar.DATE, 1);// 把日期往后增加一天.整数往后推,负数往前移动
		Calendar rightNow = Calendar.getInstance();// 今天日期
		if (rightNow.getTimeInMillis() >= sDay.getTimeInMillis()) {// 如果今天时间比前面的时间大，说明超过一天期限
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Splits history on Config.UNIQUE, which String.split treats as a regular expression, and
	 * ignores the first piece, the text before the first separator. Writing S for the separator,
	 * "SaSbS" gives [a,b], and a string with no separator returns null. When five or more pieces
	 * follow the first, only the first five are returned, and the "history" preference is
	 * rewritten in the form SaSbScSdSeS, dropping the rest; fewer pieces are returned without any
	 * write.
	 */
	public static String[] getHistory(String history,SharedPreferences sPreferences) {
		Config.Log("e", history);
		String[] tempdata = history.split(Config.UNIQUE);		
		
		Config.Log("his", "" + tempdata.length);
		int length=5;
		String[] data = new String[length];
		if (tempdata.length > 1) {
			if (tempdata.length > data.length) {
				Config.Log("his", "" + tempdata.length);
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < data.length; i++) {
					Config.Log("his", "" + tempdata[i]);
					data[i] = tempdata[i + 1];
					sb.append(Config.UNIQUE).append(data[i]);
				}
				sb.append(Config.UNIQUE);
				sPreferences.edit().putString("history", sb.toString())
						.commit();
				return data;
			} else {
				data = new String[tempdata.length - 1];
				System.arraycopy(tempdata, 1, data, 0, data.length);
				return data;
			}
		} else {
			return null;
		}
	}
}
