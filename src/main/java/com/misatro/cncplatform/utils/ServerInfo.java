/*
 * An AsyncTask that, on a background thread, downloads a fixed JSON document, looks up the entry
 * named by the company code inside its ServerInfo object, and copies six string fields into a map.
 * getJSONFromUrl performs the HTTP GET and parsing, keeping the stream, text and parsed object in
 * fields. onPostExecute does nothing with the map.
 */
package com.misatro.cncplatform.utils;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ServerInfo extends AsyncTask<Void, Void, HashMap<String, String>> {
    private String mResultJson = "";
    private InputStream mInputStream;
    private JSONObject mJSONObject;
    private String mCompanyCode = "";

    public ServerInfo(String companyCode) {
        mCompanyCode = companyCode;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        // Any exception is printed and the map is returned as built so far. That can be empty or
        // partly filled, since keys put before a failing getString remain.
        HashMap<String, String> serverInfo = new HashMap<>();
        try {
            String upDateUrl = "https://m.vendor.example/download/vendor/cncplatform/Serverinfo.JSON";
            JSONObject parserData = getJSONFromUrl(upDateUrl);
            // The lookup path is ServerInfo, then the company code, then the fields. A company
            // code missing from the document throws here, leaving the map empty.
            parserData = parserData.getJSONObject("ServerInfo");
            JSONObject jsonObject = parserData.getJSONObject(mCompanyCode);

            serverInfo.put("server_name", jsonObject.getString("server_name"));
            serverInfo.put("url", jsonObject.getString("url"));
            serverInfo.put("login_page", jsonObject.getString("login_page"));
            serverInfo.put("skin_size", jsonObject.getString("skin_size"));
            serverInfo.put("server_check", jsonObject.getString("server_check"));
            serverInfo.put("server_check_detail", jsonObject.getString("server_check_detail"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverInfo;
    }
    private JSONObject getJSONFromUrl(String url) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            HttpEntity httpEntity = httpResponse.getEntity();
            mInputStream = httpEntity.getContent();

            BufferedReader reader = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine strips line terminators, so "\n" is added back to keep the text line by
            // line before JSON parsing.
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            mInputStream.close();
            mResultJson = sb.toString();
            mJSONObject = new JSONObject(mResultJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On failure this returns whatever mJSONObject already held, which is null on a first
        // call. That makes the caller's getJSONObject throw into its catch.
        return mJSONObject;
    }

    @Override
    protected void onPostExecute(HashMap<String, String> serverInfo) {
    }
}
