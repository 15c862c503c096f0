/*
 * Shared setup and helpers for the settings-package tests. Before each test, the test server is
 * started, CustomBaseActivity's static started-screen count is reset and ANDROID_ID is given a
 * fixed value. The helpers then log in through the real login screen, wait for results that depend
 * on server replies, tap list rows with real touch events and post to the server the way another
 * device would.
 */
package com.sollaro.osmessenger.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.LoginActivity;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.SinchService;
import com.sollaro.osmessenger.TestServer;
import com.sollaro.osmessenger.Utilities.*;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** What the login, home, lock and settings tests share: the server, the login screen, waiting and row taps. */
abstract class SettingsBase {
    /**
     * Account ids the server returns as user_id for the two test logins used across the package.
     */
    static final String ANDI = "1000000000000001", CITRA = "1000000000000003";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        TestServer.start();
        // screens that earlier tests left started would count as a foreground app
        Field started = CustomBaseActivity.class.getDeclaredField("startedScreens");
        started.setAccessible(true);
        // The field is private, so it is opened through reflection. Passing null as the target
        // works only because the field is static.
        started.setInt(null, 0);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "settings-test");
    }

    /** A created SinchService, handed to every bindService of the app. */
    SinchService.SinchServiceInterface bindSinch() {
        SinchService service = Robolectric.buildService(SinchService.class).create().get();
        SinchService.SinchServiceInterface binder = (SinchService.SinchServiceInterface) service.onBind(null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SinchService.class), binder);
        return binder;
    }

    /** Types user and password into the login screen and presses Login; returns the screen. */
    LoginActivity typeLogin(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in through the login screen and forgets the screens it started. */
    void login(String user, String password) throws Exception {
        typeLogin(user, password);
        // Waits until the session is stored, then empties the started-activity queue. This way a
        // test's first getNextStartedActivity sees only what that test itself triggers.
        waitFor(new SessionLoginSharedPref(app)::checkLogin);
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    String token() {
        return new SessionLoginSharedPref(app).getUserDetails().get("access_token");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition);
    }

    /** Taps row `position` of a list the way a finger does. */
    static void tapRow(RecyclerView list, int position) {
        // Idling first lets the RecyclerView lay out its rows. findViewByPosition returns null for
        // a row that has not been laid out, and the next line would then throw.
        idle();
        View row = list.getLayoutManager().findViewByPosition(position);
        // The touch lands 5 px inside the row's left edge at half its height, so a row with top
        // 100 and height 60 is hit at y 130.
        float x = row.getLeft() + 5, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A DOWN followed 50 ms later by an UP at the same point counts as a tap. The event goes
        // through the list's own touch handling, not through performClick on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** A form post to the server, as another device would send it. */
    static JSONObject post(String url, String... kv) throws Exception {
        return TestServer.post(url, kv);
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        // Copies the stream in 8 KB chunks until read returns -1, then closes it. An empty stream
        // gives an empty array.
        for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** Another device's login; returns its access token. */
    static String loginElsewhere(String user, String password, String device) throws Exception {
        // Sends the same form fields as a device login and returns the reply's access_token.
        // org.json's getString throws JSONException when the reply has no such field.
        return post(Url.urlLogin, "username", user, "password", password, "deviceId", device, "deviceName", device,
                "appVersion", "1", "firebaseToken", "").getString("access_token");
    }
}
