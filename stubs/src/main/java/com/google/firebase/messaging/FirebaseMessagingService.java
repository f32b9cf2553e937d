// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (a Google service, not served):
// a Service whose onMessageReceived the host calls with each push that arrives.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called by the host for each arriving message. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
