// Stand-in for Firebase Cloud Messaging's RemoteMessage (a Google service, not served):
// a push message as the host hands it over, holding its data map.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData;

    /** Built by the host from the data fields of the push it received. */
    public RemoteMessage(Map<String, String> data) {
        mData = new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return mData;
    }

    @Override
    public String toString() {
        return "RemoteMessage" + mData;
    }
}
