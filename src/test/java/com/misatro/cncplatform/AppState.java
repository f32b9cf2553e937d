package com.misatro.cncplatform;

import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.utils.PreferenceUtil;

import java.lang.reflect.Field;

/**
 * The app keeps singletons in static fields for the life of its process; each Robolectric test
 * has a new application, so a test forgets them first.
 */
public final class AppState {
    private AppState() {
    }

    public static void reset() throws Exception {
        for (Class<?> c : new Class<?>[] {PreferenceUtil.class, Globals.class}) {
            for (String name : new String[] {"mInstance", "sInstance"}) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    f.set(null, null);
                } catch (NoSuchFieldException ignored) {
                    // each class names its singleton one way
                }
            }
        }
        Globals.mActivityList.clear();
    }
}
