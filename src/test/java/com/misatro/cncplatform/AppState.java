package com.misatro.cncplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.misatro.cncplatform.property.Const;
import com.misatro.cncplatform.property.Globals;
import com.misatro.cncplatform.session.SessionControl;
import com.misatro.cncplatform.utils.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.bumptech.glide.request.Request;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.GroupwareServer;

/**
 * The app keeps singletons in static fields for the life of its process; each Robolectric test
 * has a new application, so a test forgets them first. The server stand-in runs once per JVM,
 * on loopback, and is set back to its seed data before each test. The app is reached the way
 * a user reaches it: from the launcher, through sign-in and the home menu.
 */
public final class AppState {
    private static GroupwareServer server;

    private AppState() {
    }

    /** The server stand-in; started, and given to the app as cnc.host, before any app class reads it. */
    public static synchronized GroupwareServer server() throws Exception {
        if (server == null) {
            server = new GroupwareServer();
            System.setProperty("cnc.host", server.start());
        }
        return server;
    }

    /**
     * Starts a mail server (GreenMail on loopback: SMTP, POP3, IMAP) with a mailbox for the
     * user's company address, its login that address, and points the app's mail settings at it.
     * The caller stops it.
     */
    public static GreenMail startMail(String userId, String password) {
        GreenMail mail = new GreenMail(new ServerSetup[] {ServerSetupTest.SMTP.dynamicPort(),
                ServerSetupTest.POP3.dynamicPort(), ServerSetupTest.IMAP.dynamicPort()});
        mail.start();
        String box = userId + "@" + Const.COMPANY_MAIL_CODE;
        mail.setUser(box, box, password);
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        Const.MAIL_HOST = loopback;
        Const.MAIL_SMTP_HOST = loopback;
        Const.MAIL_SMTP_PORT = String.valueOf(mail.getSmtp().getPort());
        Const.MAIL_IMAP_PORT = mail.getImap().getPort();
        Const.MAIL_POP3_PORT = mail.getPop3().getPort();
        Const.MAIL_TLS_YN = "N";
        return mail;
    }

    public static void reset() throws Exception {
        server().reset();
        Globals.getInstance().clear();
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
        Const.clientCompanyName.clear();
        SessionControl.httpclient = null;
        SessionControl.cookies = null;
        MainActivity.mClientAddState = false;
        HomeActivity.sFavoriteEdit = false;
        // The support library's FileProvider keeps each authority's roots; each test has a new external storage folder.
        Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Runs the main looper, its clock moving on, while background tasks and server calls finish,
     * until cond holds; fails after 15 s.
     */
    public static void until(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            settle(50);
        }
    }

    /**
     * Waits as until does for the view to show a photo. The image library tries each photo once, so when it
     * reports the app's request failed (a stalled machine outlasting its timeouts), the request is begun again.
     */
    public static void untilPhoto(ImageView view) {
        until(() -> {
            if (view.getTag() instanceof Request && ((Request) view.getTag()).isFailed()) {
                ((Request) view.getTag()).begin();
            }
            return view.getDrawable() != null;
        });
    }

    /** Lets ms of the app's time pass: delayed posts run and background tasks get time to finish. */
    public static void settle(long ms) {
        for (long t = 0; t < ms; t += 50) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The activity that the given one started last, created and resumed; null if none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T a = Robolectric.buildActivity(c, intent).setup().get();
            settle(500);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the launcher with the user's id and password stored, as after an earlier sign-in, and returns home. */
    public static HomeActivity home(String userId, String password) {
        return home(userId, password, null);
    }

    /** The same, the launcher started by the given intent (e.g. a push notification's); null for none. */
    public static HomeActivity home(String userId, String password, Intent launch) {
        PreferenceUtil prefs = PreferenceUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        prefs.putUserId(userId);
        prefs.putUserPw(password);
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        HomeActivity home = next(intro);
        until(() -> ((GridView) home.findViewById(R.id.gv_home_menu)).getAdapter() != null);
        settle(500);
        return home;
    }

    /** Taps the home menu with that id and returns the screen it opens. */
    public static <T extends Activity> T open(HomeActivity home, String menuId) {
        GridView grid = (GridView) home.findViewById(R.id.gv_home_menu);
        for (int i = 0; i < Globals.getInstance().getMenuData().size(); i++) {
            if (Globals.getInstance().getMenuData().get(i).getMenuId().equals(menuId)) {
                grid.performItemClick(null, i, i);
                settle(100);
                T screen = next(home);
                settle(500);
                return screen;
            }
        }
        throw new AssertionError("no menu " + menuId);
    }
}
