/*
 * Runs each download on its own thread and reports back on the main thread. onStartCommand checks
 * the intent, counts the job and starts a thread that calls download and then posts the broadcast;
 * the service stops itself when the count returns to zero. download reads the stored file name and
 * fetches the file over HTTP, then lets DownloadWriteToDisk record success or resets the row's
 * status itself.
 */
package com.sollaro.osmessenger.Services;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.Utilities.DownloadWriteToDisk;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the file of one chat message (started by the chat adapters with the extras "message_id",
 * "intent_group_download" and "download_has_targetID"; the adapter has set the row's isFileFinish to 1).
 * The bytes come from Url.urlGetGroupFile / urlGetPersonalFile + message id and are written by
 * DownloadWriteToDisk under the row's fileName (isFileFinish 2 and the path, or 0 on failure). The open
 * chat screen is then told with the local broadcast BROADCAST, carrying the same three extras.
 */
public class DownloadService extends Service {

    public static final String BROADCAST = "download_file_broadcast";

    /**
     * Static, so every instance and every start shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counts downloads started but not yet reported. It changes only on the main thread (in
     * onStartCommand and in the posted runnable), so it needs no lock.
     */
    private int running = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getStringExtra("message_id") == null) {
            // An intent without a message id, including a null one, starts nothing. The service
            // stops only if no download is under way, since stopSelf(startId) would otherwise end
            // it before those downloads report.
            if (running == 0) stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String messageId = intent.getStringExtra("message_id");
        final boolean isGroup = intent.getBooleanExtra("intent_group_download", false);
        final String targetId = intent.getStringExtra("download_has_targetID");
        running++;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(messageId, isGroup);
                // The broadcast is sent whether or not the download worked. Receivers read the
                // outcome from the database, which download has already updated before this runs.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent done = new Intent(BROADCAST);
                        done.putExtra("message_id", messageId);
                        done.putExtra("intent_group_download", isGroup);
                        done.putExtra("download_has_targetID", targetId);
                        LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(done);
                        // Only the job that brings running back to zero stops the service, so a
                        // download started in the meantime keeps it alive.
                        if (--running == 0) stopSelf();
                    }
                });
            }
        }, "DownloadService").start();
        return START_NOT_STICKY;
    }

    private void download(String messageId, boolean isGroup) {
        LocalDBHandler db = new LocalDBHandler(this);
        // Stays "" when the row is missing, cannot be read or has a null fileName; the download
        // still goes ahead with that name.
        String name = "";
        try {
            db.open();
            Cursor c = isGroup ? db.getGroupMessageById(messageId) : db.getPersonalMessageById(messageId);
            if (c != null) {
                if (c.getCount() > 0 && c.getString(c.getColumnIndex("fileName")) != null) {
                    name = c.getString(c.getColumnIndex("fileName"));
                }
                c.close();
            }
        } catch (Exception e) {
            Log.e("DownloadService", "cannot read message " + messageId, e);
        } finally {
            db.close();
        }
        // For example, a group message with id 57 gives Url.urlGetGroupFile + "57".
        String url = (isGroup ? Url.urlGetGroupFile : Url.urlGetPersonalFile) + messageId;
        try {
            Response response = client.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (response.isSuccessful() && response.body() != null) {
                    // On success, DownloadWriteToDisk owns the status update, so the method
                    // returns here and skips the reset below; the finally block still closes the
                    // response.
                    new DownloadWriteToDisk(this).writeResponseBodyToDisk(response.body(), name, messageId, isGroup);
                    return;
                }
            } finally {
                response.close();
            }
        } catch (Exception e) {
            // This catch covers network errors and any exception thrown while writing the file;
            // both fall through to the reset.
            Log.e("DownloadService", "download failed: " + url, e);
        }
        // no file from the server: back to "not downloaded" so that a tap can try again
        try {
            // The database was closed after the read, so it is opened again here, and the stored
            // path is cleared with null.
            db.open();
            if (isGroup) {
                db.updateChatFileStatusGroup(messageId, null, 0);
            } else {
                db.updateChatFileStatusPersonal(messageId, null, 0);
            }
        } finally {
            db.close();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding is not offered, so null is returned.
        return null;
    }
}
