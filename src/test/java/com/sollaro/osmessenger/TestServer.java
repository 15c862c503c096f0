/*
 * Starts StubServer once per JVM and gives tests helpers that work against it and the Robolectric
 * main looper. start() keys the single start on a system property, because each class loader that
 * loads this class gets its own copy of the static field. post() sends form fields as another
 * device would, and login() uses it, then stores the answer in SessionLoginSharedPref so later app
 * code sees a logged-in user. waitFor() drains the main looper until the app has handled network
 * answers. find() digs a view of a given type out of a layout.
 */
package com.sollaro.osmessenger;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in backend (stubs/server) in-process on the port of the system property
 * "osmessenger.server" (http://localhost:PORT/, set by surefire), once per JVM: Robolectric may load
 * this class in more than one class loader, so a system property records the start.
 */
public final class TestServer {

    /**
     * System properties are shared by every class loader in the JVM, so this flag is seen by all
     * copies of the class, while the field below belongs to one loader only.
     */
    private static final String STARTED = "osmessenger.server.started";
    private static stubserver.StubServer server;

    private TestServer() {
    }

    /** The running server, or null when another class loader started it. */
    public static synchronized stubserver.StubServer start() {
        // A repeat call from the loader that started the server returns the same instance.
        if (server != null) return server;
        // The synchronized on the method locks only this loader's Class object, so the check and
        // the set of the flag are locked on the one properties object that all loaders share.
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return null;
            int port = URI.create(System.getProperty("osmessenger.server", "http://localhost:8089/")).getPort();
            stubserver.StubServer s = new stubserver.StubServer(port < 0 ? 8089 : port);
            try {
                s.start();
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the stub server on port " + port, e);
            }
            // The flag is set only after start() succeeded, so a failed bind leaves it unset.
            System.setProperty(STARTED, "true");
            server = s;
            return s;
        }
    }

    /** A form post to the server, as another device would send it; kv are name, value pairs. */
    public static JSONObject post(String url, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        // Values are URL-encoded and names are not, so ("a", "x y") becomes "a=x+y". An odd number
        // of arguments throws on kv[i + 1].
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // HttpURLConnection throws an IOException here when the status is 400 or above, so an HTTP
        // error fails the test instead of being parsed.
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) bytes.write(b, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 10 s. A condition that already holds returns after one idle, with no
        // sleep.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Logs in on the server from deviceId and stores the session and privilege as the login screen does; the answer. */
    public static JSONObject login(String user, String password, String deviceId) throws Exception {
        // A refused login answers only "error" and "message", so the getString calls below throw a
        // JSONException.
        JSONObject r = post(Url.urlLogin, "username", user, "password", password, "deviceId", deviceId,
                "deviceName", "Robolectric", "appVersion", "1", "firebaseToken", "");
        SessionLoginSharedPref pref = new SessionLoginSharedPref(RuntimeEnvironment.getApplication());
        pref.createLoginSession(r.getString("user_id"), r.getString("nama"), r.getString("email"), r.getString("no_nrp"),
                r.getString("profile_pic"), r.getString("access_token"), true, r.getString("phone"));
        pref.updatePrivilage(r.getJSONObject("privilage").toString());
        return r;
    }

    /** The first view under root that is an instance of type. */
    public static <T> T find(View root, Class<T> type) {
        // The search is depth-first and checks the root first, so the outermost match in child
        // order wins. It gives null when nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
