/*
 * Shared setup and helpers for the file tests. Before each test, it starts the server replacement,
 * grants storage reading, clears FileProvider's cached roots and logs in as andi, so every test
 * begins with a live session. Rows are written straight into LocalDBHandler in the shape the push
 * handler leaves them. Screens are opened with the extras the chat list sends. Row views are
 * reached by measuring and laying out the RecyclerView by hand. Waiting is left to TestServer,
 * which runs the main looper while network threads answer.
 */
package com.sollaro.osmessenger.Files;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;

/** What the file tests share: the server and a login, the file row of a chat, rows, the file menu and waiting. */
abstract class FilesBase {
    static final String ANDI = "1000000000000001", BUDI = "1000000000000002", GROUP = "2000000000000001";
    /** The server's seed file message: budi sent andi laporan.txt. */
    static final String SEED_FILE = "500000000000000001";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServerAndLogin() throws Exception {
        TestServer.start();
        // Granted up front, so the tests do not depend on a runtime permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // FileProvider keeps the roots of the first test in a static cache; each test has its own cache dir
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        TestServer.login("andi", "andi123", "files-test");
    }

    /** A message from budi to andi stored as the push handler stores it (map rows: isMap 1 and the coordinates). */
    void storeRow(String id, String text, boolean file, int isFileFinish, String path, String lat, String lng) {
        // Uses the fixed chat list id 3000000000000002. When file is true, the text also serves as
        // the file name, the server path "files/"+text and a download URL of
        // Url.urlGetPersonalFile plus id. isMap is 1 only when lat is given, and both coordinates
        // default to "0.0". Example: storeRow(SEED_FILE, "laporan.txt", true, 0, "", null, null)
        // gives file name laporan.txt, server path files/laporan.txt and isMap 0.
        new LocalDBHandler(app).setPersonalMessage("3000000000000002", BUDI, "Budi Santoso", ANDI, id, text, "1714618800",
                file ? 1 : 0, file ? text : "", path, file ? "files/" + text : "", file ? Url.urlGetPersonalFile + id : "", "",
                isFileFinish, 0, "", 0, "", "", lat == null ? 0 : 1, lng == null ? "0.0" : lng, lat == null ? "0.0" : lat,
                0, "0", 1, "", "2024-05-02 10:00:00", 0);
    }

    /** The conversation with budi, as the chat list opens it. */
    PersonalChatActivity openChat() {
        // The chatListID matches the one storeRow writes, so the screen loads those rows.
        Intent intent = new Intent(app, PersonalChatActivity.class).putExtra("recipient_id", BUDI)
                .putExtra("recipient_name", "Budi Santoso").putExtra("profil_pic", Url.urlGetPersonalPicProfile + BUDI)
                .putExtra("fromContact", false).putExtra("chatListID", "3000000000000002").putExtra("unread", "0");
        return Robolectric.buildActivity(PersonalChatActivity.class, intent).setup().get();
    }

    /** The view with this id in the first laid out row that has one. */
    static View rowView(RecyclerView list, int id) {
        // Under Robolectric the list creates no child rows until it is measured and laid out. Only
        // rows that fit in 1600 pixels are searched, so the first matching row wins.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v != null) return v;
        }
        throw new AssertionError("no row with this view");
    }

    /** isFileFinish of a personal message row. */
    int fileState(String id) {
        LocalDBHandler db = new LocalDBHandler(app);
        Cursor c = db.getFileRecordPersonal(id);
        int state = c.getInt(c.getColumnIndex("isFileFinish"));
        c.close();
        // Both the cursor and the handler are closed after the single read.
        db.close();
        return state;
    }

    /** An app that opens and takes any file (ACTION_VIEW and ACTION_SEND). */
    void installViewer() throws Exception {
        // The component is never started; it only gives ACTION_VIEW and ACTION_SEND intents a
        // match.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.Viewer");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addAction(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        pm.addIntentFilterForActivity(viewer, filter);
    }

    /** Opens the row's file menu and picks the item with this id. */
    static void pickFromMenu(View anchor, int itemId) throws Exception {
        anchor.performClick();
        // Idling lets the popup window actually show before its views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Reaches WindowManagerGlobal's private mViews, the list of window root views, by
        // reflection. The popup is the last window added, so its ListView is searched.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(global);
        ListView menu = TestServer.find((View) roots.get(roots.size() - 1), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Adapter items are MenuItemImpl, so they can be matched by menu item id.
            if (((MenuItemImpl) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                menu.performItemClick(null, i, 0);
                // Runs the handlers the item click posted before the caller checks their effects.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    /** Runs the main looper until the condition holds (network answers come on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition);
    }

    static JSONObject post(String url, String... kv) throws Exception {
        return TestServer.post(url, kv);
    }

    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream i = in) {
            byte[] b = new byte[4096];
            // Copies in 4096-byte chunks until read returns 0 or -1. The try block closes the
            // stream passed in.
            for (int n; (n = i.read(b)) > 0; ) bytes.write(b, 0, n);
        }
        return bytes.toByteArray();
    }
}
