/*
 * get and post both take their connection from open, which sets a 15 s connect and 30 s read
 * timeout, and both end in execute. Nothing here disconnects the connection. The caller that reads
 * the entity owns the body stream and closes it.
 */
package com.lorvavo.kdt.net;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Blocking HTTP calls over HttpURLConnection, answered as HttpResponse. The entity streams the
 * reply body (the error body for codes from 400) and carries the reply's Content-Type.
 */
public class SyncHttpClient {

	public HttpResponse get(String url) throws IOException {
		return execute(open(url));
	}

	/**
	 * POSTs body as UTF-8 XML.
	 */
	public HttpResponse post(String url, String body) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		return execute(conn);
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private HttpResponse execute(HttpURLConnection conn) throws IOException {
		// Asking for the code sends the request if it is still pending and waits for the status
		// line, so a connect or read failure surfaces here as IOException.
		int code = conn.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, conn.getResponseMessage());
		BasicHttpEntity entity = new BasicHttpEntity();
		// From 400 up getInputStream throws, so the error stream is taken instead; it can be null
		// when the reply has no body.
		entity.setContent(code < 400 ? conn.getInputStream() : conn.getErrorStream());
		entity.setContentLength(conn.getContentLength());
		entity.setContentType(conn.getContentType());
		response.setEntity(entity);
		return response;
	}
}
