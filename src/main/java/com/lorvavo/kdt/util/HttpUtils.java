package com.lorvavo.kdt.util;

import com.lorvavo.log.LogUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

	/**
	 * POSTs to url (parameters in its query string) and returns the reply decoded with encoding.
	 */
	public static String sendPostMethod(String url, String encoding) throws IOException {
		return post(url, "", encoding);
	}

	/**
	 * POSTs an XML body encoded with encoding; returns the reply, or null when the request
	 * failed (the failure is only logged).
	 */
	public static String sendPostMethod(String url, String body, String encoding) {
		try {
			return post(url, body, encoding);
		} catch (IOException e) {
			LogUtil.e(e);
			return null;
		}
	}

	private static String post(String url, String body, String encoding) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=" + encoding);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(encoding));
			out.close();
			return FileUtils.read(conn.getInputStream(), encoding, new StringBuilder()).toString();
		} finally {
			conn.disconnect();
		}
	}
}
