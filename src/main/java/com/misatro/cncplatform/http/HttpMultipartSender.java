/*
 * Posts text fields and files as one multipart request on a background thread and returns the
 * response body as a string. doInBackground builds the parts from the two maps, sends them through
 * the shared client from SessionControl, and reads the reply as UTF-8. onPostExecute then runs on
 * the UI thread. When the task was started from one of four screens, it copies the client's
 * cookies into the WebView cookie store, so pages load with the same session. Like any AsyncTask,
 * each instance can be executed only once.
 */
package com.misatro.cncplatform.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.misatro.cncplatform.HomeActivity;
import com.misatro.cncplatform.IntroActivity;
import com.misatro.cncplatform.MainActivity;
import com.misatro.cncplatform.login.LoginActivity;
import com.misatro.cncplatform.session.SessionControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import com.misatro.cncplatform.property.Const;

public class HttpMultipartSender extends AsyncTask<Void, Void, String>
{
	private String mUrl = null;

	private Activity mActivity = null;

	/**
	 * Each key becomes a text part name; a null or empty map adds no text parts.
	 */
	private HashMap<String, String> mStrMap = null;
	/**
	 * Keys are used only to walk the map; they are not sent.
	 */
	private HashMap<String, File> mFileMap = null;

	private ProgressDialog mProgress;

	/**
	 * Kept as a field so the finally block can close it after either success or failure.
	 */
	private InputStream mInputStream = null;
	
	public HttpMultipartSender(Activity activity, String url, HashMap<String, String> strMap, HashMap<String, File> fileMap)
	{
		this.mActivity = activity;
		this.mUrl = url;

		this.mStrMap = strMap;
		this.mFileMap = fileMap;
	}

	@Override
	protected String doInBackground(Void... params)
	{
		try
		{
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();

			// UTF-8 for the part headers (field and file names); each text part below is encoded
			// as UTF-8 through its own content type.
			entity.setCharset(Charset.forName("UTF-8"));
			// Browser-compatible mode writes each part with only Content-Disposition and
			// Content-Type headers, as a browser form post does.
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

			if (mStrMap != null && mStrMap.size() > 0)
			{
				Iterator<String> keys = mStrMap.keySet().iterator();

				while (keys.hasNext())
				{
					String key = keys.next();
					String value = mStrMap.get(key);

					entity.addTextBody(key, value, ContentType.create("text/plain", Charset.forName("UTF-8")));
				}
			}
			
			if (mFileMap != null && mFileMap.size() > 0)
			{
				Iterator<String> files = mFileMap.keySet().iterator();

				while (files.hasNext())
				{
					String key = files.next();
					File file = mFileMap.get(key);

					// Every file goes under the same part name, "fileList", so the server receives
					// the files as a list.
					entity.addBinaryBody("fileList", file);
				}
			}

			Log.e("SONG", "MultipartSender mUrl = " + mUrl);

			HttpClient httpclient = SessionControl.getHttpclient();
			HttpPost post = new HttpPost(mUrl);
			post.setEntity(entity.build());
			// This call blocks, which is acceptable here because doInBackground runs off the UI
			// thread.
			HttpResponse httpResponse = httpclient.execute(post);
			
			mInputStream = httpResponse.getEntity().getContent();
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"));

			String line = null;
			StringBuilder builder = new StringBuilder();

			// readLine strips line endings and each line gets "\n" back, so a body of "a\r\nb"
			// becomes "a\nb\n".
			while ((line = reader.readLine()) != null)
			{
				builder.append(line + "\n");
			}

			// The finally block still runs after this return and closes the stream.
			return builder.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (mInputStream != null)
				{
					mInputStream.close();
				}
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		// Reached only after an exception, so onPostExecute receives null on any failure.
		return null;
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if(mProgress!=null)
		{
			mProgress.dismiss();
		}
		
		//webview cookie sync 
		if(mActivity !=null && (mActivity.getClass().equals(LoginActivity.class) || 
		(mActivity.getClass().equals(IntroActivity.class)) || (mActivity.getClass().equals(HomeActivity.class)) || (mActivity.getClass().equals(MainActivity.class))))
		{
			// The cookie store is read after the request, so cookies the server set in this
			// response are included.
			SessionControl.cookies = SessionControl.httpclient.getCookieStore().getCookies(); 
			if (!SessionControl.cookies.isEmpty()) {  
		            // CookieSyncManager needs createInstance before getInstance can be used.
		            CookieSyncManager.createInstance(mActivity);  
		            CookieManager cookieManager = CookieManager.getInstance();  
		            for (int i = 0; i < SessionControl.cookies.size(); i++) {  
		                Cookie cookie = SessionControl.cookies.get(i);  
		                // Only name, value and domain are carried over; for example "SID", "abc"
		                // and a host give "SID=abc; domain=host", with path and expiry dropped.
		                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();  
		                // Every cookie is stored under Const.CNC_HOST, whatever its own domain is.
		                cookieManager.setCookie(Const.CNC_HOST, cookieString); 
		                CookieSyncManager.getInstance().sync(); 
		            }  
		        }  
		}
	}
}
