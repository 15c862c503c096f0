/*
 * Shared by the group tests: it starts TestServer before each test, logs in through it, and
 * creates and reads groups on it as andi. It also finds and taps RecyclerView rows by the name
 * they show. The server helpers call TestServer.post with a fresh token for andi each time, so
 * they do not depend on who the app is logged in as. PhoneContacts supplies the numbers that
 * syncedContacts syncs, and every UI helper polls through waitFor because the app's answers arrive
 * on other threads.
 */
package com.sollaro.osmessenger.Groups;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.SelectMemberGroupActivity;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.TestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the group tests share: the server, logins through it, its answers, waiting and touching rows. */
abstract class GroupsBase {
    /**
     * Fixed 16-digit account ids of the server's three users, compared against accountId values
     * and intent extras in the tests.
     */
    static final String ANDI = "1000000000000001", BUDI = "1000000000000002", CITRA = "1000000000000003";

    @Before
    public void startServer() {
        // Runs before each test, so the server is up before any login or post.
        TestServer.start();
    }

    /** Logs in through the server's login and stores the session as the login screen does. */
    String login(String user, String password) throws Exception {
        // The session is stored under the device id "groups-test", and the returned user_id is the
        // logged-in account's id.
        return TestServer.login(user, password, "groups-test").getString("user_id");
    }

    static String andiToken() throws Exception {
        // Each call logs andi in again, under the device id "groups-setup", and returns the new
        // access token.
        return post(Url.urlLogin, "username", "andi", "password", "andi123", "deviceId", "groups-setup",
                "deviceName", "x", "appVersion", "1", "firebaseToken", "").getString("access_token");
    }

    /** A fresh group made on the server by andi (with the given members), with its chat list row stored. */
    String newGroup(String name, String... members) throws Exception {
        // memberId joins the ids with "|" and ends with a "|", so BUDI and CITRA give
        // "1000000000000002|1000000000000003|". This is the same shape SelectMemberGroupActivity
        // passes as setGroupMemberID.
        JSONObject g = post(Url.createGroup, "accountId", ANDI, "groupName", name, "memberId",
                String.join("|", members) + "|", "clientId", "1767", "accessToken", andiToken());
        // The local row takes chatListId, groupId and dateCreated from the server's reply, so it
        // matches the group the server made.
        new LocalDBHandler(RuntimeEnvironment.getApplication()).setChatList(g.getString("chatListId"), ANDI,
                g.getString("groupId"), name, "", 1, "", g.getString("dateCreated"), 0, "", 0, 0);
        return g.getString("groupId");
    }

    /** The group as the server has it now, asked as andi. */
    JSONObject serverGroup(String groupId) throws Exception {
        return post(Url.getGroupProfileAndMember, "groupId", groupId, "accountId", ANDI, "clientId", "1767",
                "accessToken", andiToken());
    }

    /**
     * Linear search by accountId; null for an account that is not a member, which the removal and
     * leave tests assert on.
     */
    static String memberType(JSONObject group, String accountId) throws Exception {
        JSONArray members = group.getJSONArray("groupMember");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("accountId").equals(accountId)) {
                return members.getJSONObject(i).getString("memberType");
            }
        }
        return null;
    }

    static JSONObject post(String url, String... kv) throws Exception {
        return TestServer.post(url, kv);
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition);
    }

    static Callable<Boolean> started(Activity activity) {
        return () -> shadowOf(activity).peekNextStartedActivity() != null;
    }

    /** SelectMemberGroupActivity with the contacts permission granted, once it has synced the phone's contacts. */
    static SelectMemberGroupActivity syncedContacts() throws Exception {
        // The permission is granted and the provider registered before the activity is built,
        // because setup() runs its create at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        SelectMemberGroupActivity select = Robolectric.buildActivity(SelectMemberGroupActivity.class, new Intent()).setup().get();
        RecyclerView list = select.findViewById(R.id.set_member_recyclerview);
        // The list is expected to settle at two contacts from the three numbers the provider
        // serves.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        return select;
    }

    /** The row of a contact or member list that shows this name. */
    static View row(RecyclerView list, String name) throws Exception {
        // Polls until the row is bound, then looks it up again, because the view found inside the
        // lambda cannot be returned from it.
        waitFor(() -> findRow(list, name) != null);
        return findRow(list, name);
    }

    private static View findRow(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Contact and member rows share the contact_profile_name view; the first row whose
            // text matches is returned.
            TextView text = list.getChildAt(i).findViewById(R.id.contact_profile_name);
            if (name.contentEquals(text.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /** A finger tap on a row, as RecyclerItemClickListener sees it. */
    static void tap(RecyclerView list, String name) throws Exception {
        View row = row(list, name);
        long t = SystemClock.uptimeMillis();
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the tap's posted work, such as a selection change, before the caller asserts
        // on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's contacts, served under ContactsContract's authority. */
    public static class PhoneContacts extends ContentProvider {
        /**
         * The numbers come in different formats: spaced local, international with dashes, and one
         * more spaced local number.
         */
        static String[] numbers = {"0812 3456 7002", "+62 812-3456-7003", "0899 0000 0000"};

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String n : numbers) c.addRow(new Object[]{n});
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
