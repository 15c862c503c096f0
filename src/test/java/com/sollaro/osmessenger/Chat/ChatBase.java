/*
 * Gives the chat tests one setup and a set of helpers. Before each test the shared server starts
 * and the test account logs in, so the app has a session. Test data then arrives either as data
 * pushes handed to MyFirebaseMessagingService or as rows written straight into LocalDBHandler. The
 * helpers run queued main-looper work, take and run the SendTextService a screen started, and find
 * text on the screen, laying out lists first so their rows exist; shown, rowOf and mark build on
 * each other in that order.
 */
package com.sollaro.osmessenger.Chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Notifications.MyFirebaseMessagingService;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.SendTextService;
import com.sollaro.osmessenger.TestServer;
import com.sollaro.osmessenger.Utilities.AESHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** What the chat tests share: andi logged in through the server, pushes, waiting, the local store and the screen. */
abstract class ChatBase {
    static final String ANDI = "1000000000000001", BUDI = "1000000000000002", GROUP = "2000000000000001";
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * One handler on the test application, shared by each test's setup and its checks.
     */
    final LocalDBHandler db = new LocalDBHandler(app);

    @Before
    public void login() throws Exception {
        TestServer.start();
        // The server must be running before login, and both happen before any test step that talks
        // to it.
        TestServer.login("andi", "andi123", "chat-test");
    }

    static JSONObject post(String url, String... kv) throws Exception {
        return TestServer.post(url, kv);
    }

    /** Hands a data push to the messaging service, as the Firebase SDK does. */
    static void push(String... kv) {
        Map<String, String> data = new HashMap<>();
        // kv alternates key and value; a later duplicate key overwrites an earlier one, and an odd
        // count throws at the last key.
        for (int i = 0; i < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
        // A new service instance for each push, created but never started, so onMessageReceived
        // runs without the Firebase SDK; idle then runs the work it posted.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        idle();
    }

    /** A new-message push (type 9) from budi to andi; text travels encrypted with the pair's key. */
    static void pushPersonal(String msgId, String text, String date) {
        // Type "9" with is_group "0" is a personal message; the text is encrypted with the
        // AESHelper key and IV given here, and every other field is a plain string of the push.
        push("type", "9", "is_group", "0", "msgMessage", new AESHelper("1000000010000000", "1000000010000000").encryptAES(text),
                "msgDate", date, "msgFromUserId", BUDI, "msgFromUserFullname", "Budi Santoso", "accountId", ANDI,
                "id", "3000000000000002", "msgId", msgId, "is_file", "0", "is_reply", "0", "reply", "", "is_forward", "0",
                "is_burn", "0", "is_map", "0", "timeKey", "1714640400", "msgFromUserPhotoUrl", "");
    }

    static void pushGroup(String msgId, String text, String date) {
        // The group form: is_group "1", GROUP both as the id and as the AESHelper key, and no
        // accountId.
        push("type", "9", "is_group", "1", "msg", "", "msgMessage", new AESHelper(GROUP, "2000000010000000").encryptAES(text),
                "msgDate", date, "msgFromUserId", BUDI, "msgFromUserFullname", "Budi Santoso", "id", GROUP,
                "msgId", msgId, "is_file", "0", "is_reply", "0", "reply", "", "is_forward", "0", "is_burn", "0",
                "is_map", "0", "timeKey", "1714640400");
    }

    /** The app is in the background (no foreground process of it) or not. */
    void background(boolean inBackground) {
        // A single process entry for the app's package replaces whatever list the shadow held;
        // IMPORTANCE_CACHED means background and IMPORTANCE_FOREGROUND means in front.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo();
        p.pkgList = new String[]{app.getPackageName()};
        p.importance = inBackground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** Runs the SendTextService that the screen started, as Android would; returns its intent. */
    static Intent runSendService() {
        Intent intent = nextSendIntent();
        // Runs onStartCommand with the captured intent, flags 0 and start id 1.
        Robolectric.buildService(SendTextService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    /** The next SendTextService intent that a screen started. */
    static Intent nextSendIntent() {
        Intent intent;
        do {
            // Skips any other service a screen started; when none are left getNextStartedService
            // gives null and the loop throws.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(SendTextService.class.getName()));
        return intent;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition);
    }

    /** A column of the first row of a cursor ("" when there is no row). */
    static String value(Cursor c, String column) {
        // Only the first row is read, and the cursor is closed whether or not it had a row.
        String v = c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : "";
        c.close();
        return v;
    }

    /** The view under root (a list is laid out first) whose text is exactly text, or null. */
    static View shown(View root, String text) {
        if (root instanceof RecyclerView) {
            // A list built outside a real window may have no rows yet; a 480 by 3000 px measure
            // and layout binds enough rows for the few messages these tests use.
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 3000);
        }
        // isShown needs the view and all of its ancestors to be visible, so hidden text does not
        // count; contentEquals compares styled text by its characters.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) return root;
        // Searches depth first in child order and returns the first match.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row (a direct child of a RecyclerView) that holds view. */
    static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        // Reached once the parent is a RecyclerView; the view must lie inside one, because walking
        // up past the root fails.
        return view;
    }

    /** The send-status mark (a drawable resource id) of the out bubble that shows text. */
    static int mark(Activity chat, String text) {
        // Finds the bubble by its text anywhere on the screen, then the chat_mark image in that
        // row; the text must be shown, or rowOf receives null.
        ImageView mark = rowOf(shown(chat.findViewById(android.R.id.content), text)).findViewById(R.id.chat_mark);
        // Robolectric records the resource id a drawable was loaded from, so the mark can be
        // compared with a drawable resource id.
        return shadowOf(mark.getDrawable()).getCreatedFromResId();
    }
}
