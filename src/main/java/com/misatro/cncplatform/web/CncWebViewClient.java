/*
 * Turns navigation requests from the page into app commands, using the URL's authority as the
 * command name. Commands either store query values in the shared Globals singleton and then post a
 * message to the Handler passed to the constructor, or post a message straight away. The receiving
 * Handler reads those Globals fields, so each field is written before its message is sent.
 * Returning true keeps the WebView from loading the URL, and returning the super result lets it
 * load normally.
 */
package com.misatro.cncplatform.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;

public class CncWebViewClient extends WebViewClient {
	
	private Handler mHandler;
	
	public CncWebViewClient(Handler handler) {
		mHandler = handler;
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		Log.d("SONG", "js error description: " + description);
		Log.d("SONG", "js error failingUrl: " + failingUrl);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		String urlStr = url;
		Log.e("SONG", "urlStr = " +urlStr);
		urlStr = urlStr.replace("aspn://", "http://");
		Uri uri = Uri.parse(urlStr);
		
		if (uri.getAuthority() == null) {	// mailto:, tel:, javascript: and the like
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		if (uri.getAuthority().equalsIgnoreCase("logout")) {
			handleMsgSessionLogout();
			return true;
		}
		
		if (uri.getAuthority().equalsIgnoreCase("openDocument")) {
			
			Globals globals = Globals.getInstance();
			
			// getQueryParameter gives null for a missing key, so detailUrl and detailTitle can end
			// up null.
			globals.detailUrl = uri.getQueryParameter("url");
			Log.e("SONG", "globals.detailUrl = " + globals.detailUrl);
			// detail page title
			globals.detailTitle = uri.getQueryParameter("title");
			Log.e("SONG", "globals.detailTitle = "+ globals.detailTitle);
			// Google Drive documents ask for a Google login first
			String gType = uri.getQueryParameter("type");
			// The null check comes first because a URL without a type parameter gives null here,
			// and that case goes to the plain detail page.
			if (gType != null && gType.equals("gDrive")) {
				handleMsgGoogleDriveLogin();
			} else {
				handleMsgDetailPage();
			}
			
			return true;
		}
		
		if (uri.getAuthority().equalsIgnoreCase("openGoogleFile")) {
			Globals globals = Globals.getInstance();
			globals.detailUrl = uri.getQueryParameter("url");
			// The flag is set before the message is posted, so the handler sees it when it runs.
			globals.openGoogleFile = true;
			handleMsgDetailPage();
			return true;
		}
		
		if (uri.getAuthority().equalsIgnoreCase("link")) {
			String address = uri.getQuery().replace("url=", "");
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
			view.getContext().startActivity(i);
			return true;
		}
		
		if (uri.getAuthority().equalsIgnoreCase("fnBackTarget")) {
			handleMsgBackTarget();
			return true;
		}
		
		if (uri.getAuthority().equalsIgnoreCase("writeBtn")) {
			Globals globals = Globals.getInstance();
			// WebFragment shows the write button only when this value equals "Y".
			globals.writeVisible = uri.getQueryParameter("visible");
			globals.writeUrl = uri.getQueryParameter("url");
			
			handleMsgWritePage();
			
			return true;
		}
		
		if (uri.getAuthority().equalsIgnoreCase("qrcode")) {
			handleMsgQrcode();
			return true;
		}
		
		handleMsgMarketUpdateCheck();
		
		return super.shouldOverrideUrlLoading(view, url);
	}
	
	/**
	 * Each helper posts an empty message carrying only its what code, so any data must already be
	 * in Globals.
	 */
	private void handleMsgBackTarget() {
		mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_GO_BACK);
	}
	
	private void handleMsgDetailPage() {
		mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_DETAIL_PAGE);
	}
	
	private void handleMsgGoogleDriveLogin() {
		mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_GOOGLE_DRIVE_LOGIN);
	}
	
	private void handleMsgSessionLogout() {
		mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_SESSION_LOGOUT);
	}
	
	private void handleMsgWritePage() {
		mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_WRITE_VISIBLE);
	}
	
	private void handleMsgMarketUpdateCheck() {
		mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_MARKET_UPDATE_CHECK);
	}
	
	private void handleMsgQrcode() {
		mHandler.sendEmptyMessage(Const.HANDLE_MESSAGE_QRCODE);
	}
	
}
