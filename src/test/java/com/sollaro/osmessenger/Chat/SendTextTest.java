/*
 * Checks the send path from the chat screens. A test types into the input, taps Send and runs the
 * SendTextService intent that the tap queued. The intent's extras carry the ciphertext, the IV,
 * the sender and a temporary id. When the server replacement answers, the temporary row disappears
 * and a row with the server's id and sendStatus "1" is drawn with send_mark. A refused send
 * instead leaves sendStatus "-1" and no_send_mark. Answers arrive on other threads, hence the
 * waits.
 */
package com.sollaro.osmessenger.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.osmessenger.Activities.GroupChatActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.SendTextService;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Typing and sending a text in a personal and a group chat, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest extends ChatBase {

    /** Types text and taps Send; returns the started SendTextService intent after running it. */
    Intent send(Activity chat, int input, int button, String text) {
        ((EditText) chat.findViewById(input)).setText(text);
        chat.findViewById(button).performClick();
        // Returns the intent the service actually ran, so callers can read the extras the screen
        // put on it.
        return runSendService();
    }

    @Test
    public void personalTextIsSentAndMarkedSent() throws Exception {
        // Opened as from contacts with an empty chatListID. The end of the test checks that
        // sending created the chat list entry.
        Intent open = new Intent(app, PersonalChatActivity.class).putExtra("recipient_id", BUDI)
                .putExtra("recipient_name", "Budi Santoso").putExtra("fromContact", true).putExtra("chatListID", "");
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        Intent started = send(chat, R.id.personal_chat_input, R.id.personal_chat_send, "Halo Budi");

        String tempId = started.getStringExtra("sendtext_tempid");
        String cipher = started.getStringExtra("sendtext_messagecontent");
        // Personal texts use a fixed key and a per-send IV carried in "sendtext_iv". Decrypting
        // with both must give back the typed text.
        assertEquals("Halo Budi", new AESHelper("1000000010000000", started.getStringExtra("sendtext_iv")).decryptAES(cipher));
        assertEquals(ANDI, started.getStringExtra("sendtext_senderid"));
        // The temporary row is gone once the server's answer has been applied.
        waitFor(() -> !db.isPersonalMessageIdExist(tempId));
        String row = value(db.getPersonalChat(ANDI, BUDI), "messageID");
        // The surviving row has the server's 18-character id, the same length as
        // 500000000000000001.
        assertEquals(18, row.length());
        assertEquals("1", value(db.getPersonalMessageById(row), "sendStatus"));
        // The row keeps the ciphertext exactly as sent, not the plain text.
        assertEquals(cipher, value(db.getPersonalMessageById(row), "textMessage"));
        assertEquals(R.drawable.send_mark, mark(chat, "Halo Budi"));

        // The main screen is built after the send, so it loads the new last message and the newly
        // created entry from the store.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shown(main.findViewById(R.id.main_chat_list_recyclerview), "Halo Budi"));
        String chatId = value(db.getPersonalMessageById(row), "chatListId");
        assertTrue(!chatId.isEmpty() && db.isChatListExist(chatId));
    }

    @Test
    public void groupTextIsSentAndMarkedSent() throws Exception {
        Intent open = new Intent(app, GroupChatActivity.class).putExtra("recipient_id", GROUP)
                .putExtra("recipient_name", "Tim Alpha");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        Intent started = send(chat, R.id.group_chat_input, R.id.group_chat_send, "Rapat jam 9");

        // Group sends are told apart by this flag on the same service intent.
        assertTrue(started.getBooleanExtra("is_intent_group_send_text", false));
        // Group texts use the GROUP id as key with a fixed IV, so no IV extra is read here.
        assertEquals("Rapat jam 9", new AESHelper(GROUP, "2000000010000000").decryptAES(started.getStringExtra("sendtext_messagecontent")));
        String tempId = started.getStringExtra("sendtext_tempid");
        waitFor(() -> !db.isGroupMessageExist(tempId));
        String row = value(db.getGroupChat(GROUP), "messageID");
        assertEquals("1", value(db.getGroupMessageById(row), "sendStatus"));
        assertEquals(R.drawable.send_mark, mark(chat, "Rapat jam 9"));
    }

    /** A refused send (the server does not know the session's token) marks the row failed, personal and group. */
    @Test
    public void refusedSendIsMarkedFailed() throws Exception {
        SessionLoginSharedPref session = new SessionLoginSharedPref(app);
        // Replaces the login with a token the server does not know, so every send in this test is
        // refused.
        session.createLoginSession(ANDI, "Andi Pratama", "a@x", "1", "", "unknown-token", true, "");
        Intent open = new Intent(app, PersonalChatActivity.class).putExtra("recipient_id", BUDI)
                .putExtra("recipient_name", "Budi Santoso");
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.personal_chat_input)).setText("Tidak terkirim");
        chat.findViewById(R.id.personal_chat_send).performClick();
        // the pending row stands before the service sends it (checked first: the refusal can come back at once)
        String tempId = value(db.getPersonalChat(ANDI, BUDI), "messageID");
        assertEquals("0", value(db.getPersonalMessageById(tempId), "sendStatus"));
        // The service is handed the same temporary id as the pending row, which is how the refusal
        // finds that row again.
        assertEquals(tempId, runSendService().getStringExtra("sendtext_tempid"));

        // sendStatus "-1" marks the failed send, and the bubble then shows no_send_mark.
        waitFor(() -> "-1".equals(value(db.getPersonalMessageById(tempId), "sendStatus")));
        assertEquals(R.drawable.no_send_mark, mark(chat, "Tidak terkirim"));
        assertNotEquals("", tempId);
        // and in a group
        Intent group = new Intent(app, GroupChatActivity.class).putExtra("recipient_id", GROUP).putExtra("recipient_name", "Tim Alpha");
        GroupChatActivity groupChat = Robolectric.buildActivity(GroupChatActivity.class, group).setup().get();
        // The same refusal through the group screen, tracked by its own temporary id.
        String groupTempId = send(groupChat, R.id.group_chat_input, R.id.group_chat_send, "Tidak terkirim").getStringExtra("sendtext_tempid");
        waitFor(() -> "-1".equals(value(db.getGroupMessageById(groupTempId), "sendStatus")));
    }

    /** Two texts sent quickly, both answers back before the broadcasts go out: each broadcast names its own text. */
    @Test
    public void quickSendsEachReportTheirOwnText() throws Exception {
        Intent open = new Intent(app, PersonalChatActivity.class).putExtra("recipient_id", BUDI).putExtra("recipient_name", "Budi Santoso");
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        List<String> reported = new ArrayList<>();
        // Gathers the temporary id named by each "send_text_broadcast", in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reported.add(intent.getStringExtra("message_tmp_id_sendtext_braodcast"));
            }
        }, new IntentFilter("send_text_broadcast"));
        // Both intents are collected before either runs, so the two texts are pending at the same
        // time.
        Intent[] sends = new Intent[2];
        for (int i = 0; i < 2; i++) {
            ((EditText) chat.findViewById(R.id.personal_chat_input)).setText("Pesan " + i);
            chat.findViewById(R.id.personal_chat_send).performClick();
            sends[i] = nextSendIntent();
        }
        // Flushes the UI work queued by the two clicks before the service starts.
        idle();
        // one service instance takes both, as Android does with texts queued quickly
        Robolectric.buildService(SendTextService.class, sends[0]).create().startCommand(0, 1).withIntent(sends[1]).startCommand(0, 2);
        // the main loop runs only once both answers wait on it
        ShadowPausedMessageQueue main = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        // Polls for up to 10 seconds until the main queue holds two entries, the two answers. The
        // loop does not fail on timeout; the waitFor below does.
        for (long end = System.currentTimeMillis() + 10000; main.internalGetSize() < 2 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        waitFor(() -> reported.size() == 2);
        // Compared as sets because the answers may come back in either order. If one text's
        // broadcast named the other's id, the sets would differ.
        assertEquals(new HashSet<>(Arrays.asList(sends[0].getStringExtra("sendtext_tempid"), sends[1].getStringExtra("sendtext_tempid"))),
                new HashSet<>(reported));
    }
}
