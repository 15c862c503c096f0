/*
 * Exercises the file row of a personal chat. A stored row with isFileFinish 0 starts a
 * DownloadService on tap and reads 1 while the service runs. It reads 2 once the file sits in the
 * external cache, after which a tap opens it through a chooser with a FileProvider content URI. A
 * failed download, or a stored path with no file behind it, puts the state back to 0. The row's
 * popup menu shares the file, sets a reply to it and copies a password cut from the message id.
 */
package com.sollaro.osmessenger.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** A file in a conversation: download, open, share, reply and its password; and the failures. */
@RunWith(RobolectricTestRunner.class)
public class ChatFileTest extends FilesBase {

    /**
     * Where a downloaded file is expected under the external cache dir. The same path is stored as
     * the row's path for already downloaded files.
     */
    private File downloaded(String name) {
        return new File(app.getExternalCacheDir(), "OSmessenger/Media/App/File/" + name);
    }

    /** Taps the file row and runs the DownloadService that the tap started, until it stops itself. */
    private DownloadService tapAndDownload(RecyclerView list, String id) throws Exception {
        // The tap itself must move the row to state 1 before any download runs.
        rowView(list, R.id.file_layout).performClick();
        assertEquals(1, fileState(id));
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();  // other services (calls) may have started first
        } while (!DownloadService.class.getName().equals(started.getComponent().getClassName()));
        // The service is told which message to fetch and which account sent it.
        assertEquals(id, started.getStringExtra("message_id"));
        assertEquals(BUDI, started.getStringExtra("download_has_targetID"));
        // Robolectric only records started services, so the service is created and started by
        // hand. waitFor then runs the looper until the download thread makes the service stop
        // itself.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create();
        service.startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return service.get();
    }

    @Test
    public void tapDownloadsTheFileThenTapOpensIt() throws Exception {
        // Seed file row not yet downloaded: state 0 and an empty path.
        storeRow(SEED_FILE, "laporan.txt", true, 0, "", null, null);
        PersonalChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.personal_chat_recyclerview);
        tapAndDownload(list, SEED_FILE);

        assertEquals(2, fileState(SEED_FILE));
        // The downloaded bytes must equal the server replacement's copy of the seed file.
        assertArrayEquals(read(new FileInputStream("stubs/server/data/files/laporan.txt")),
                read(new FileInputStream(downloaded("laporan.txt"))));
        // Gives the view intent an app to resolve to before the second tap.
        installViewer();
        rowView(list, R.id.file_layout).performClick();
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        // The content URI's authority is the one in R.string.profidence, so it is served by the
        // app's FileProvider.
        assertEquals(app.getString(R.string.profidence), view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/laporan.txt"));
    }

    @Test
    public void downloadFailureResetsTheRow() throws Exception {
        String unknown = "599999999999999999";  // the server has no such message: 404
        storeRow(unknown, "hilang.pdf", true, 0, "", null, null);
        RecyclerView list = openChat().findViewById(R.id.personal_chat_recyclerview);
        tapAndDownload(list, unknown);
        // A failed download resets the row to 0 and leaves no file behind.
        assertEquals(0, fileState(unknown));
        assertFalse(downloaded("hilang.pdf").exists());
    }

    @Test
    public void fileMissingOnDiskResetsTheRow() throws Exception {
        // Marked as downloaded (state 2) with a path whose file was never written.
        storeRow(SEED_FILE, "laporan.txt", true, 2, downloaded("laporan.txt").getPath(), null, null);
        PersonalChatActivity chat = openChat();
        rowView(chat.<RecyclerView>findViewById(R.id.personal_chat_recyclerview), R.id.file_layout).performClick();
        // The tap finds no file, so it resets the state to 0 and starts no activity.
        assertEquals(0, fileState(SEED_FILE));
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    /** The file row of a downloaded file whose menu is used. */
    private PersonalChatActivity chatWithDownloadedFile() throws Exception {
        File file = downloaded("laporan.txt");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A small real file, so the stored path resolves when the menu actions use it.
            out.write("isi".getBytes("UTF-8"));
        }
        storeRow(SEED_FILE, "laporan.txt", true, 2, file.getPath(), null, null);
        return openChat();
    }

    private static View menuOf(PersonalChatActivity chat) {
        // The popup anchor in the first laid-out row that has one.
        return rowView(chat.findViewById(R.id.personal_chat_recyclerview), R.id.file_menu_popup);
    }

    @Test
    public void shareSendsTheFileToAChooser() throws Exception {
        PersonalChatActivity chat = chatWithDownloadedFile();
        installViewer();
        pickFromMenu(menuOf(chat), R.id.action_set_share_file);
        Intent chooser = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is also a FileProvider URI, not a plain file path.
        assertEquals(app.getString(R.string.profidence), stream.getAuthority());
    }

    @Test
    public void replyMarksTheChatReplyToTheFile() throws Exception {
        PersonalChatActivity chat = chatWithDownloadedFile();
        pickFromMenu(menuOf(chat), R.id.action_set_reply_file);
        TextView reply = chat.findViewById(R.id.personal_chat_reply_text);
        assertEquals(View.VISIBLE, reply.getVisibility());
        // The reply bar becomes visible and names the file.
        assertTrue(reply.getText().toString().contains("laporan.txt"));
    }

    @Test
    public void copyPasswordPutsPartOfTheMessageIdOnTheClipboard() throws Exception {
        PersonalChatActivity chat = chatWithDownloadedFile();
        pickFromMenu(menuOf(chat), R.id.action_get_password_file);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The password is characters 12 to 17 of the message id. For SEED_FILE,
        // "500000000000000001", that is "000001".
        assertEquals(SEED_FILE.substring(12, 18), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
