// Stand-in for TedPermission (not served by a registry): checks the permissions with the
// platform, asks the user for the missing ones from the activity, and tells the listener
// whether all were granted or which were denied.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {

    private final Context mContext;
    private PermissionListener mListener;
    private String mRationaleMessage;
    private String mDeniedMessage;
    private String[] mPermissions = new String[0];

    public TedPermission(Context context) {
        mContext = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        mListener = listener;
        return this;
    }

    public TedPermission setRationaleMessage(String message) {
        mRationaleMessage = message;
        return this;
    }

    public TedPermission setDeniedMessage(String message) {
        mDeniedMessage = message;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        mPermissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> missing = missing();
        // When the context is not an Activity, this stub reports at once without asking the user,
        // unlike TedPermission, which opens its own activity to ask from any context.
        if (missing.isEmpty() || !(mContext instanceof Activity)) {
            report();
            return;
        }
        Activity activity = (Activity) mContext;
        for (String permission : missing) {
            if (mRationaleMessage != null && activity.shouldShowRequestPermissionRationale(permission)) {
                Toast.makeText(activity, mRationaleMessage, Toast.LENGTH_LONG).show();
                break;
            }
        }
        RequestFragment fragment = new RequestFragment();
        fragment.mOwner = this;
        activity.getFragmentManager().beginTransaction().add(fragment, "TedPermission").commit();
    }

    private ArrayList<String> missing() {
        ArrayList<String> missing = new ArrayList<String>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    private void report() {
        ArrayList<String> denied = missing();
        if (mListener == null) {
            return;
        }
        if (denied.isEmpty()) {
            mListener.onPermissionGranted();
        } else {
            if (mDeniedMessage != null) {
                // This stub shows the denied message as a toast, unlike TedPermission, which shows
                // it in a dialog that can open the app's settings.
                Toast.makeText(mContext, mDeniedMessage, Toast.LENGTH_LONG).show();
            }
            mListener.onPermissionDenied(denied);
        }
    }

    /** Headless fragment that requests the missing permissions and receives the user's answer. */
    public static class RequestFragment extends Fragment {
        TedPermission mOwner;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mOwner == null) { // recreated after the activity was: nobody waits for the answer
                getFragmentManager().beginTransaction().remove(this).commit();
                return;
            }
            requestPermissions(mOwner.missing().toArray(new String[0]), 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commit();
            mOwner.report();
        }
    }
}
