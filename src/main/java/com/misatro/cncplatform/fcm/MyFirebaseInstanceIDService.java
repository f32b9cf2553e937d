/*
 * Handles Firebase token refresh callbacks by logging an info line; the refreshed token itself is
 * never read or stored.
 */
package com.misatro.cncplatform.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // 토큰 갱신 발생시 not used..
        Log.i(TAG, "Token Refresh");
    }

}
