/*
 * Drives ForwardActivity under Robolectric with the messages passed in its "forwardList" extra,
 * then taps a destination row and checks the result in the local database and on the test server.
 * Each test first seeds a destination, either a stored group chat row or a contacts sync through
 * PhoneContacts. It then opens the activity with openForward and taps with tapRow. A started
 * MainActivity marks a finished forward, so waitForMain polls for it before the database is read.
 * The refused case instead polls for a toast and checks that nothing was stored and no activity
 * was started.
 */
package com.sollaro.osmessenger.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.ForwardActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.ForwardPassIntentModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.AESHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;

/** ForwardActivity: messages picked in a chat go to a group or a person through the server. */
@RunWith(RobolectricTestRunner.class)
public class ForwardTest extends FilesBase {

    /** The phone's contacts: budi's number as people type it. */
    public static class PhoneContacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The provider answers every query with a one-column cursor, whatever projection or
            // selection is asked, holding the single number spaced as a person types it.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            c.addRow(new Object[]{"0812 3456 7002"});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The picker started from a chat's selection with these messages. */
    private ForwardActivity openForward(ForwardPassIntentModel... items) {
        ArrayList<ForwardPassIntentModel> list = new ArrayList<>();
        for (ForwardPassIntentModel m : items) list.add(m);
        // The items travel as a parcelable array list under the "forwardList" key, so
        // ForwardPassIntentModel must be Parcelable for the intent to be built.
        Intent intent = new Intent(app, ForwardActivity.class).putParcelableArrayListExtra("forwardList", list);
        // The permission is granted before setup(), because setup() runs create, start and resume
        // in one go and there is no later point to grant it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(ForwardActivity.class, intent).setup().get();
    }

    private static ForwardPassIntentModel item(String text, boolean file) {
        // For a file the text doubles as the file name and the path is "files/" plus it, so
        // item("laporan.txt", true) gives type "1", name "laporan.txt" and path
        // "files/laporan.txt". Text gets type "0" and empty file fields. SEED_FILE goes in fifth
        // and is what forwardFileToGroup later finds in the forwardFrom column.
        return new ForwardPassIntentModel(text, file ? "1" : "0", file ? text : "", file ? "files/" + text : "",
                SEED_FILE, "Budi Santoso", "0", "0", "0", "0", "0", "0.0", "0.0");
    }

    /** A finger tap on the row that shows this name, as RecyclerItemClickListener sees it. */
    private static void tapRow(ForwardActivity activity, String name) throws Exception {
        RecyclerView list = activity.findViewById(R.id.chat_list_recyclerview_forward);
        // A one-element array lets the lambda hand the found row back out, since locals captured
        // by a lambda must be effectively final.
        View[] row = new View[1];
        waitFor(() -> {
            // Measuring and laying out at 480 by 1600 on every poll makes the RecyclerView bind
            // rows whose data arrived since the last try. Without a layout pass it has no children
            // to search.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = list.getChildAt(i).findViewById(R.id.forward_name);
                // If several rows match, the last one wins.
                if (name.contentEquals(text.getText())) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        long t = SystemClock.uptimeMillis();
        // The point lies 5 pixels inside the row's top left corner, in the RecyclerView's own
        // coordinates, which is what dispatchTouchEvent on the list expects.
        float x = row[0].getLeft() + 5, y = row[0].getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP comes 50 ms after the DOWN at the same point, short enough to count as a tap
        // rather than a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the work the tap posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeGroupChat(String groupId, String name) {
        // A chat list row owned by ANDI for the given group id and name; the tests then expect
        // that name to show up as a row in the forward list.
        new LocalDBHandler(app).setChatList("3000000000000001", ANDI, groupId, name, "", 1, "", "2024-05-02 11:00:00",
                0, ANDI, 0, 0);
    }

    private void waitForMain(ForwardActivity activity) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so the assertion can still take it
        // with getNextStartedActivity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forwardFileToGroup() throws Exception {
        storeGroupChat(GROUP, "Tim Alpha");
        ForwardActivity forward = openForward(item("laporan.txt", true));
        tapRow(forward, "Tim Alpha");
        waitForMain(forward);

        LocalDBHandler db = new LocalDBHandler(app);
        Cursor c = db.getGroupChat(GROUP);
        // Exactly one message in the group: the forwarded copy.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String id = c.getString(c.getColumnIndex("messageID"));
        assertEquals("laporan.txt", c.getString(c.getColumnIndex("fileName")));
        assertEquals(SEED_FILE, c.getString(c.getColumnIndex("forwardFrom")));
        c.close();
        db.close();
        // An 18-character id, the same length as ids the tests store directly, such as
        // "500000000000000099". The server is then asked for the file under this id and must
        // return the original's bytes.
        assertEquals(18, id.length());
        // the server holds the forwarded message with the file of the original
        assertArrayEquals(read(new FileInputStream("stubs/server/data/files/laporan.txt")),
                read(new URL(Url.urlGetGroupFile + id).openStream()));
    }

    @Test
    public void forwardTextToPersonFromSyncedContacts() throws Exception {
        // Registers PhoneContacts under ContactsContract.AUTHORITY so the sync's contacts query
        // reaches it. The permission is granted next.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        new LocalDBHandler(app).setContacts("Budi", BUDI, "", "", "");  // an earlier sync, under budi's old name
        ForwardActivity forward = openForward(item("Halo Budi", false));
        tapRow(forward, "Budi Santoso");
        // with no chats yet the list rebuilt after the sync holds budi once
        assertEquals(1, ((RecyclerView) forward.findViewById(R.id.chat_list_recyclerview_forward)).getAdapter().getItemCount());
        waitForMain(forward);

        LocalDBHandler db = new LocalDBHandler(app);
        Cursor c = db.getPersonalChat(ANDI, BUDI);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(18, c.getString(c.getColumnIndex("messageID")).length());
        // The key takes the sender's first 8 characters and then the recipient's, and the IV takes
        // the reverse, giving 16 characters each.
        String key = ANDI.substring(0, 8) + BUDI.substring(0, 8), iv = BUDI.substring(0, 8) + ANDI.substring(0, 8);
        assertEquals("Halo Budi", new AESHelper(key, iv).decryptAES(c.getString(c.getColumnIndex("textMessage"))));
        c.close();
        // The forward also created BUDI's chat list entry, since none existed before.
        assertEquals(true, db.isChatListExistByRecipientId(BUDI));
        db.close();
    }

    @Test
    public void refusedForwardStoresNothingAndSaysSo() throws Exception {
        String notMine = "2999999999999999";  // a group andi is not a member of
        storeGroupChat(notMine, "Tim Lain");
        ForwardActivity forward = openForward(item("Halo", false));
        tapRow(forward, "Tim Lain");
        // The server's refusal comes back on another thread, so the toast is polled for rather
        // than read at once.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Forward failed", ShadowToast.getTextOfLatestToast());
        LocalDBHandler db = new LocalDBHandler(app);
        Cursor c = db.getGroupChat(notMine);
        // A refused forward leaves no local copy in the group.
        assertEquals(0, c.getCount());
        c.close();
        db.close();
        // No MainActivity was started, so the picker stayed open after the refusal.
        assertNull(shadowOf(forward).getNextStartedActivity());
    }
}
