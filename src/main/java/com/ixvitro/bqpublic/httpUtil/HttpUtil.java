/*
 * Sends one blocking form POST through Apache HttpClient. Each call builds a fresh client and
 * shuts it down, so requests share no connection state.
 */
package com.ixvitro.bqpublic.httpUtil;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Web接口的HTTP请求
 */
public class HttpUtil {

	private static final String CHARSET = "UTF-8";

	/**
	 * Posts params form-encoded in UTF-8 and returns the response body. Any failure, including a
	 * 4xx or 5xx status, gives "" rather than null, so callers can always parse the result.
	 * Blocks, so it must run off the UI thread.
	 */
	public static String requestWithPost(String url, List<NameValuePair> params) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// The connect and read timeouts are 30 seconds each.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		try {
			HttpPost httpPost = new HttpPost(url);
			// Encodes params as application/x-www-form-urlencoded in UTF-8; for example, name=张 is
			// sent as name=%E5%BC%A0.
			httpPost.setEntity(new UrlEncodedFormEntity(params, CHARSET));
			HttpResponse httpResponse = httpclient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() >= HttpStatus.SC_BAD_REQUEST
					|| httpResponse.getEntity() == null) {
				return "";
			}
			// Uses the charset that the response declares and falls back to UTF-8 only when it
			// declares none.
			return EntityUtils.toString(httpResponse.getEntity(), CHARSET);
		} catch (Exception e) {
			// The exception is only printed, and control falls through to the final return of "".
			e.printStackTrace();
		} finally {
			// Runs on every path, including the early returns, so the per-call client is always
			// released.
			httpclient.getConnectionManager().shutdown();
		}
		return "";
	}
}
