/*
 * Answers a page's JavaScript alert and confirm with the app's own WebCommonDialog on the given
 * activity, passing the message and the JsResult, with true for an alert and false for a confirm.
 * Returning true keeps WebView from showing its own dialog.
 */
package com.misatro.cncplatform.web;

import android.app.Activity;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CncWebChromeClient extends WebChromeClient {
	
	private Activity mActivity;

	public CncWebChromeClient(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		new WebCommonDialog(mActivity, message, result, true).show();
		return true;
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		new WebCommonDialog(mActivity, message, result, false).show();
		return true;
	}

}
