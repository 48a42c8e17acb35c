/*
 * Sends HTTP GET, form-encoded POST and multipart POST requests with Apache HttpClient and returns
 * each response body as one string read as UTF-8. Each method builds its own DefaultHttpClient and
 * runs a single request. It then reads the entity line by line, rejoins the lines with CRLF and
 * shuts that client's connection manager down, so calls share no connection state.
 * httpPostWithFile hands off to httpPost when it has no files to upload.
 */
package com.mimeno.blogs.qq;

import com.mimeno.blogs.PostParameter;
import com.mimeno.utils.Config;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.james.mime4j.util.CharsetUtil;

public class QHttpClient {
	private static final String chartSet = "UTF-8";
    /**
     * Twenty seconds in milliseconds, set as a connect timeout by httpGet only.
     */
    private static final int CONNECTION_TIMEOUT = 1000 * 20;

	public String httpGet(String url, String queryString) throws Exception {
		StringBuffer responseData = new StringBuffer("");
		if (queryString != null && !queryString.equals("")) {
			url += "?" + queryString;
		}
		Config.Log("httpGet", "" + url);
		HttpClient httpClient = new DefaultHttpClient();
		final HttpGet httpGet = new HttpGet(url);
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), CONNECTION_TIMEOUT);
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), chartSet));
			try {
				String inputLine;
				while ((inputLine = reader.readLine()) != null) {
					// The separator is added only once some text has been collected, so lines "a"
					// and "b" give "a\r\nb"; an empty first line adds nothing, so "" then "b" give
					// "b".
					if(!"".equals(responseData.toString())) {
						responseData.append("\r\n");
					}
					responseData.append(inputLine);
				}
			} catch (Exception e){
				// Aborting releases the connection before the read error is rethrown to the
				// caller.
				httpGet.abort();
				throw e;
			} finally {
				reader.close();
			}
		}
		httpClient.getConnectionManager().shutdown();
		return responseData.toString();
	}

	public String httpPost(String url, String queryString) throws Exception {
		StringBuffer responseData = new StringBuffer("");
		// queryString must be non-null; a leading "?" is dropped, so "?a=1" is sent as the body
		// "a=1".
		if(queryString.startsWith("?")) {
			queryString = queryString.substring(1);
		}
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		// The query string becomes the raw request body, labelled as form data.
		StringEntity strEntity = new StringEntity(queryString);
		strEntity.setContentType("application/x-www-form-urlencoded");
		httpPost.setEntity(strEntity);
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity entity = response.getEntity();
		if (entity != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), chartSet));
			try {
				String inputLine;
				while ((inputLine = reader.readLine()) != null) {
					if(!"".equals(responseData.toString())) {
						responseData.append("\r\n");
					}
					responseData.append(inputLine);
				}
			} catch (Exception e) {
				httpPost.abort();
				throw e;
			} finally {
				reader.close();
			}
		}
		httpClient.getConnectionManager().shutdown();
		return responseData.toString();
	}
	
	public String httpPostWithFile(String url, String queryString, List<PostParameter> files) throws Exception {
		Config.Log("queryString", queryString);
		if (files == null || files.size() == 0) {
			// Without files, fall back to a plain form post
			System.out.println("httpPostWithFile.files is empty");
			// With no files the post goes to the fixed t/add address through httpPost, and the url
			// argument is not used.
			return httpPost("http://open.t.qq.com/api/t/add", queryString);
		} else {
			// queryString must be non-null here as well, since it is read before any null check.
			if(queryString.startsWith("?")) {
				queryString = queryString.substring(1);
			}
			StringBuffer responseData = new StringBuffer("");
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			MultipartEntity reqEntity = new MultipartEntity();
			
			if (queryString != null && !queryString.equals("")) {
				// Each "&"-separated piece becomes a UTF-8 text part; pieces with no "=" are
				// skipped.
				String[] p = queryString.split("&");
				for (String s : p) {
					if (s != null && !s.equals("")) {
						if (s.indexOf("=") > -1) {
							String[] param = s.split("=");
							String decodeStr = "";
							// Only an exact name=value pair keeps its value, passed through
							// QOAuth.decode; "b=" splits into one piece and "c=x=y" into three, so
							// both add their part with an empty string.
							if (param.length == 2) {
								decodeStr = QOAuth.decode(param[1]);
							}
							reqEntity.addPart(param[0], new StringBody(decodeStr, CharsetUtil.getCharset(chartSet)));
						}
					}
				}
			}

			// Each PostParameter value is read as a local file path, and its name becomes the part
			// name.
			for (int j = 0; j < files.size(); j++) {
				File file = new File(files.get(j).value);
				reqEntity.addPart(files.get(j).name, new FileBody(file));
			}
			httpPost.setEntity(reqEntity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						entity.getContent(), chartSet));
				try {
					String inputLine;
					while ((inputLine = reader.readLine()) != null) {
						if(!"".equals(responseData.toString())) {
							responseData.append("\r\n");
						}
						responseData.append(inputLine);
					}
				} catch (Exception e){
					httpPost.abort();
					throw e;
				} finally {
					reader.close();
				}
			}
			httpClient.getConnectionManager().shutdown();
			return responseData.toString();
		}
	}

}
