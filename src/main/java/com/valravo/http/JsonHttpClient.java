/*
 * Sends a GET to a URL given as a StringBuffer and reads the reply as a JSON object. When the
 * valravo.server system property is set, the fixed HOST prefix is replaced by it, and the rest of
 * the path and query is kept. The connection is disconnected in finally whatever the outcome.
 */
package com.valravo.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 GET 请求验证码服务，返回 JSON 对象。
 */
public class JsonHttpClient {

	private static final String HOST = "https://mid.ucpaas.com";

	/**
	 * 系统属性 valravo.server（如 http://127.0.0.1:8090）设置时，地址中的 HOST 换成它。
	 */
	public static final String SERVER_PROPERTY = "valravo.server";

	/**
	 * Twenty seconds, in milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 20000;

	/**
	 * Returns the JSON object the server answers, or null when it answers no 200 or an empty body.
	 * A body that is not a JSON object throws JSONException.
	 */
	public static JSONObject requestJson( StringBuffer url ) throws IOException, JSONException {
		String address = url.toString();
		String server = System.getProperty( SERVER_PROPERTY );
		if ( server != null && server.length() > 0 && address.startsWith( HOST ) ) {
			// Only the prefix changes: HOST followed by /x?a=1 becomes the property value followed
			// by /x?a=1.
			address = server + address.substring( HOST.length() );
		}
		HttpURLConnection connection = (HttpURLConnection) new URL( address ).openConnection();
		connection.setConnectTimeout( TIMEOUT );
		connection.setReadTimeout( TIMEOUT );
		try {
			if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ( ( length = in.read( buffer ) ) != -1 ) {
				out.write( buffer, 0, length );
			}
			in.close();
			// All bytes are collected before decoding, so a UTF-8 character split across two reads
			// stays intact.
			String body = out.toString( "UTF-8" ).trim();
			if ( body.length() == 0 ) {
				return null;
			}
			return new JSONObject( body );
		} finally {
			connection.disconnect();
		}
	}
}
