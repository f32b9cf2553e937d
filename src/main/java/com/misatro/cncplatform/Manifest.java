/*
 * Permission name constants: the app's own C2D_MESSAGE permission and the platform's WAKE_LOCK
 * permission.
 */
package com.misatro.cncplatform;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.misatro.cncplatform.permission.C2D_MESSAGE";
        public static final String WAKE_LOCK="android.permission.WAKE_LOCK";
    }
}
