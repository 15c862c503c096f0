/*
 * Base for the KTP, IMEI and LBS tests. It starts the test server before each test, logs in
 * through it and keeps the access token. Its helpers open a screen with extras, type into the
 * toolbar search, run the main looper, and read list rows, text, visibility and the clipboard.
 * Server answers come on other threads while views change on Robolectric's paused main looper, so
 * a step that makes a request is followed by waitFor, and idle settles work already posted.
 */
package com.sollaro.osmessenger.Ktp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the KTP, IMEI and LBS tests share: the server, a login through it, waiting, the toolbar search. */
abstract class KtpBase {
    /**
     * Holds the access token from the latest login, for tests that call the server themselves.
     */
    String token;

    @Before
    public void startServer() {
        // Runs before every test in the subclasses, so each test talks to a started server.
        TestServer.start();
    }

    /** Logs in through the server's login and stores the session and privilege as the login screen does. */
    String login(String user, String password) throws Exception {
        // Returns the user id and leaves the token in the field.
        JSONObject r = TestServer.login(user, password, "ktp-test");
        token = r.getString("access_token");
        return r.getString("user_id");
    }

    static JSONObject post(String url, String... kv) throws Exception {
        return TestServer.post(url, kv);
    }

    /** Runs the main looper (and its frames) until the condition holds; the requests answer on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten-second budget on the wall clock. The check comes after each idle, so a condition
        // that is already true costs a single 20 ms slice.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the main looper by 20 ms of virtual time, running posted work and frames so
            // answers that arrived from other threads get applied.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // The real sleep gives the other threads time to answer between looper slices.
            Thread.sleep(20);
        }
    }

    static void idle() {
        // One 100 ms slice with no condition, which covers work already posted but not a network
        // answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Types the query into the toolbar's search (menu "main") and submits it. */
    static void search(Activity activity, String query) {
        // Idles first so the menu has been built and the toolbar holds the search item.
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search_main).getActionView();
        // Passing true submits the query, so the screen's query listener fires just as it does on
        // a keyboard enter.
        search.setQuery(query, true);
    }

    /** Starts the screen as the home screen does, with its title extra (and more extras as key, value). */
    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // Extras are read as key, value pairs; for example, TITLE_ACTIVITY, KTP gives one string
        // extra.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        // setup drives create, start, resume and visible, so the menus and first requests are in
        // place when it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The item_cgi rows that a list shows, "name / status" each. */
    static List<String> rows(RecyclerView list) {
        // The list is measured and laid out by hand at 480 by 1600 pixels so its children exist.
        // Only rows that fit in that height become children and get read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.menu_name)).getText() + " / "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.menu_status)).getText());
        }
        return rows;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String clipboard() {
        ClipboardManager c = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the primary clip's first item, which is where the copy gestures put
        // it.
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
