/*
 * Runs the page script findCIDImageURL whenever a navigation is intercepted and logs each finished
 * page URL. Loading otherwise keeps WebViewClient's default behaviour.
 */
package com.misatro.cncplatform.mail;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MailWebViewClient extends WebViewClient{
	private final String TAG = "WebViewClient";
	

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl("javascript: findCIDImageURL()");
		// The default returns false, so the WebView still loads the url itself.
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		Log.i(TAG,"URL : " +  url);
		super.onPageFinished(view, url);
	}
}
