// Stand-in for BugSense's crash reporter BugSenseHandler (an outside service): no reports are
// sent; starting a session only logs it.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("BugSenseHandler", "session started (nothing is reported)");
    }
}
