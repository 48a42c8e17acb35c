/*
 * Declares helper operations over a Context, URL, file path or Handler, returning bitmaps,
 * strings, maps, byte arrays or nothing. Every method is declared to throw Exception, so every
 * call site must catch or rethrow it.
 */
package com.mimeno.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public interface IUtils {

	public Bitmap getNetBitmap(String url) throws Exception;

	public Map<Integer, String[]> parseSharedPreferences(Context c, String key)
			throws Exception;

	public String getIMEI(Context c) throws Exception;

	/**
	 * Methods taking an android.os.Handler, like this one, receive an object whose messages run on
	 * the thread that owns that Handler.
	 */
	public String getResponseStr(Context c, String requestStr, Handler mHandler)
			throws Exception;

	public String[] getResolution(Context c) throws Exception;

	public void doLocation(Context c, Handler mHandler) throws Exception;

	public void parseResponseStr(Context c, String response,
			DefaultHandler handler) throws Exception;

	public void downLoadAPK(String url, String downloadPath, Handler receiver)
			throws Exception;

	public String getVersionId(Context c) throws Exception;

	public boolean checkNetisWap(Context c) throws Exception;

	public void doMapLocation(Context c) throws Exception;

	public void parseXMLFile(Context c, InputSource inputSource,
			DefaultHandler handler) throws Exception;

	/**
	 * Takes both a Handler and a SAX DefaultHandler, the same handler type parseResponseStr and
	 * parseXMLFile accept.
	 */
	public void doRequest(Context c, String requestStr, Handler mHandler,
			DefaultHandler handler) throws Exception;

	public String dealFilesName(String url) throws Exception;

	public String getNetOperatorStr(Context c) throws Exception;

	public Map<String, String> getNetworkOperator(Context c) throws Exception;

	public byte[] decompress(byte[] compressedData) throws Exception;

	public String getDateTime(String format, long time) throws Exception;

	public String getMac(Context c) throws Exception;

	public String getProductModel() throws Exception;

	public Bitmap getLocalBitmap(String path, String fileName) throws Exception;

}
