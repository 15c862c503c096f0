/*
 * Runs the contact sync job scheduled under PeriodicJob.TAG against the test server. A content
 * provider is registered under the contacts authority and returns four fixed numbers in different
 * formats. After a login made over plain HTTP and stored in the session, the job keeps only the
 * numbers the server matches to other users and stores them AES-encrypted in the local database.
 * Without a session the job still succeeds and stores nothing. Each test reads the table back and
 * decrypts every column to compare.
 */
package com.sollaro.osmessenger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.sollaro.osmessenger.Jobs.PeriodicJob;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.TreeMap;

/** The periodic contact sync (PeriodicJob) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class PeriodicJobTest {

    /**
     * The Robolectric application shared by setup, the job and the database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's contacts: Budi and Citra as people type them, andi himself, and a stranger. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the name and number columns exist. The cursor ignores projection, selection and
            // sort, and always returns the same four rows.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            // The numbers come in local, international-with-symbols and bare forms. The stored
            // phones come back as 62-prefixed digits, so matching works across all these forms.
            c.addRow(new Object[]{"Budi", "0812 3456 7002"});
            c.addRow(new Object[]{"Citra", "+62 812-3456-7003"});
            c.addRow(new Object[]{"Me", "6281234567001"});
            c.addRow(new Object[]{"Stranger", "0899 0000 0000"});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        TestServer.start();
        // Registers the provider under ContactsContract.AUTHORITY so that queries on the contacts
        // URIs reach it.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        // Granted so the job is allowed to read contacts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /** Runs the periodic request that AppController scheduled, as the job service would. */
    private Job.Result runScheduledJob() {
        // The application must have scheduled a request for this tag at start; with none, next()
        // throws NoSuchElementException.
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(PeriodicJob.TAG).iterator().next();
        // JobProxy.Common runs the job on this thread without a job service and returns its
        // Result.
        return new JobProxy.Common(app, new JobCat("test"), request.getJobId()).executeJobRequest(request, null);
    }

    /** Decrypted "userid name email phone" of each stored contact, by user id. */
    private TreeMap<String, String> storedContacts() {
        // Each stored column is decrypted with this key and IV. Rows go into a TreeMap keyed by
        // user id, so the order does not depend on insert order.
        AESHelper aes = new AESHelper("AES_KEY_16BYTES_", "AES_IV_16BYTES__");
        LocalDBHandler db = new LocalDBHandler(app);
        // open must precede getContacts, and both the cursor and the database are closed before
        // returning.
        db.open();
        Cursor c = db.getContacts();
        TreeMap<String, String> rows = new TreeMap<>();
        while (c.moveToNext()) {
            rows.put(c.getString(c.getColumnIndex("userid")), aes.decryptAES(c.getString(c.getColumnIndex("name")))
                    + " " + aes.decryptAES(c.getString(c.getColumnIndex("email")))
                    + " " + aes.decryptAES(c.getString(c.getColumnIndex("phone"))));
        }
        c.close();
        db.close();
        return rows;
    }

    @Test
    public void runStoresMatchedContactsEncrypted() throws Exception {
        // Posts the same form fields the app sends to Url.urlLogin and reads the whole body as one
        // token through the \A delimiter.
        HttpURLConnection http = (HttpURLConnection) new URL(Url.urlLogin).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("username=andi&password=andi123&deviceId=job-test&deviceName=test&appVersion=1&firebaseToken="
                    .getBytes("UTF-8"));
        }
        JSONObject login;
        try (InputStream in = http.getInputStream()) {
            login = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // The answer's fields fill the session in the order createLoginSession takes them, and the
        // job reads that session.
        new SessionLoginSharedPref(app).createLoginSession(login.getString("user_id"), login.getString("nama"),
                login.getString("email"), login.getString("no_nrp"), login.getString("profile_pic"),
                login.getString("access_token"), true, login.getString("phone"));

        // Exactly two rows: the user's own number and the unmatched number are left out, and each
        // stored row pairs the server's name and email with the normalised phone.
        assertEquals(Job.Result.SUCCESS, runScheduledJob());
        TreeMap<String, String> rows = storedContacts();
        assertEquals(2, rows.size());
        assertEquals("Budi Santoso budi@osmessenger.local 6281234567002", rows.get("1000000000000002"));
        assertEquals("Citra Lestari citra@osmessenger.local 6281234567003", rows.get("1000000000000003"));
    }

    @Test
    public void notLoggedInNoSync() {
        // With no session stored, the job still reports SUCCESS and writes no rows.
        assertEquals(Job.Result.SUCCESS, runScheduledJob());
        assertEquals(0, storedContacts().size());
    }
}
