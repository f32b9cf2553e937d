// Stand-in for Firebase's FirebaseInstanceIdService (a Google service, not served): a Service
// the host tells when the push token changes. The stand-in's token never changes.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
