package com.misatro.cncplatform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.misatro.cncplatform.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StoreStandIn;

/**
 * The app's start (not part of the test suite): the server stand-in and the mail server come
 * up on loopback, the launcher runs under Robolectric, the login form is filled in with
 * -Dstart.user / -Dstart.password (hong / 1234 if not given), and each screen reached is
 * printed and saved as target/start-NAME.png. The store page that home's version check reads
 * comes from its stand-in. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppState.reset();
        AppState.startMail(System.getProperty("start.user", "hong"), System.getProperty("start.password", "1234"));
        System.out.println("server stand-in: " + AppState.server().host());
        // home's version check reads the store page from its stand-in, which shows this app's own version
        StoreStandIn store = new StoreStandIn();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        store.versions.put(app, RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(app, 0).versionName);
        store.use();

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        AppState.settle(500);
        LoginActivity login = AppState.next(intro);
        show("login", login);

        ((EditText) login.findViewById(R.id.et_login_id)).setText(System.getProperty("start.user", "hong"));
        ((EditText) login.findViewById(R.id.et_login_pw)).setText(System.getProperty("start.password", "1234"));
        login.findViewById(R.id.btn_login).performClick();
        AppState.until(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null || login.isFinishing());
        HomeActivity home = AppState.next(login);
        if (home == null) {
            System.out.println("sign-in refused: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            return;
        }
        AppState.settle(1500);
        show("home", home);
    }

    /** Prints the texts the screen shows, in order, and saves a picture of it. */
    private static void show(String name, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + name + " (" + screen.getClass().getSimpleName() + ")");
        print(root, "  ");
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + png.getPath());
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String kind = v instanceof EditText ? "field" : v instanceof Button ? "button" : "text";
            System.out.println(indent + kind + ": " + ((TextView) v).getText());
        } else if (v instanceof EditText) {
            System.out.println(indent + "field: (" + ((EditText) v).getHint() + ")");
        }
        if (v instanceof ViewGroup) {
            if (v instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v;
                System.out.println(indent + "list of " + (list.getAdapter() == null ? 0 : list.getAdapter().getCount()) + ":");
            }
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), v instanceof AdapterView ? indent + "  " : indent);
            }
        }
    }
}
