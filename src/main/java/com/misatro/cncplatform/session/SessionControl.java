/*
 * Keeps one process-wide HTTP client and its cookie list in static fields, so every request made
 * through it shares one cookie store and session.
 */
package com.misatro.cncplatform.session;

import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class SessionControl {

	public static List<Cookie> cookies;

	public static DefaultHttpClient httpclient;


	/**
	 * Creates the client on the first call, and later calls return that same instance until
	 * setHttpclient replaces it.
	 */
	public static HttpClient getHttpclient() {
		if (httpclient == null) {
			setHttpclient(new DefaultHttpClient());
		}
		return httpclient;
	}

	public static void setHttpclient(DefaultHttpClient hc){
		httpclient = hc;
	}
}
