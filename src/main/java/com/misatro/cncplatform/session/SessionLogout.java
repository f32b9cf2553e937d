/*
 * A background task that posts the stored user id with transfer_type "alive" as a multipart form
 * to the keep-alive endpoint, using the shared client so any cookies the server sets end up in its
 * store. doInBackground returns the response body, or null after any exception. onPostExecute then
 * copies every cookie in the shared store into the WebView CookieManager under the server host, so
 * web pages send the same session.
 */
package com.misatro.cncplatform.session;

import android.app.Activity;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.misatro.cncplatform.utils.PreferenceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import com.misatro.cncplatform.property.Const;

public class SessionLogout extends AsyncTask<Void, Void, String>{


	/**
	 * Path appended to Const.CNC_HOST to form the request URL.
	 */
	private final String KEEP_ALIVE_LOGIN_URL = "/sys/member/keepAliveLogin.do";


	/**
	 * Kept as a field so the finally block can close it whether reading succeeded or failed.
	 */
	private InputStream mInputStream = null;

	private Activity mActivity;


	public SessionLogout(Activity activity){
		mActivity = activity;
	}

	@Override
	protected String doInBackground(Void... params) {
        try {
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
			multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			// input values
			HashMap<String, String> fields = new HashMap<>();
            fields.put("user_id", PreferenceUtil.getInstance(mActivity).getUserId());
            fields.put("transfer_type", "alive");

            // Each map entry becomes one text part of the multipart body.
            for(String key : fields.keySet()){
				multipartEntityBuilder.addTextBody(key, fields.get(key));
			}


			// The shared client is used so the response's cookies go into the store that
			// onPostExecute reads.
			HttpClient httpclient = SessionControl.getHttpclient();

			HttpPost httppost = new HttpPost(Const.CNC_HOST + KEEP_ALIVE_LOGIN_URL);

			httppost.setEntity(multipartEntityBuilder.build());
			HttpResponse response = httpclient.execute(httppost);

			HttpEntity entity = response.getEntity();

			mInputStream = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"));
			StringBuilder responseStrBuilder = new StringBuilder();

			String inputStr;
			// Each line is appended with a trailing newline, so a body of "ok" comes back as
			// "ok\n".
			while ((inputStr = reader.readLine()) != null){
				responseStrBuilder.append(inputStr + "\n");}


			return responseStrBuilder.toString();

		} catch (Exception e) {
			// Any failure is logged and control falls through to return null.
			e.printStackTrace();
		}finally{
            try {
            	if(mInputStream != null)
            		mInputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        return null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Runs even when the request failed and result is null; httpclient was set by
		// getHttpclient during doInBackground.
		SessionControl.cookies = SessionControl.httpclient.getCookieStore().getCookies();

        if (!SessionControl.cookies.isEmpty()) {
            // createInstance must be called before CookieSyncManager.getInstance, which throws
            // IllegalStateException otherwise.
            CookieSyncManager.createInstance(mActivity);
            CookieManager cookieManager = CookieManager.getInstance();

            for (int i = 0; i < SessionControl.cookies.size(); i++) {

                // this is downright ugly, but there's no getCookieString
                // method
                Cookie sessionInfo = SessionControl.cookies.get(i);
                // A cookie with name a, value b and domain d becomes "a=b; domain=d".
                String cookieString = sessionInfo.getName() + "="
                        + sessionInfo.getValue() + "; domain="
                        + sessionInfo.getDomain();
                cookieManager.setCookie(Const.CNC_HOST, cookieString);
                CookieSyncManager.getInstance().sync();
            }
        }
	}

}
