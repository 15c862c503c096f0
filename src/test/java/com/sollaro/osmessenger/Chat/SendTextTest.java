package com.sollaro.osmessenger.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sollaro.osmessenger.Activities.GroupChatActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Typing and sending a text in a personal and a group chat, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SendTextTest extends ChatBase {

    /** Types text and taps Send; returns the started SendTextService intent after running it. */
    Intent send(Activity chat, int input, int button, String text) {
        ((EditText) chat.findViewById(input)).setText(text);
        chat.findViewById(button).performClick();
        return runSendService();
    }

    @Test
    public void personalTextIsSentAndMarkedSent() throws Exception {
        Intent open = new Intent(app, PersonalChatActivity.class).putExtra("recipient_id", BUDI)
                .putExtra("recipient_name", "Budi Santoso").putExtra("fromContact", true).putExtra("chatListID", "");
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        Intent started = send(chat, R.id.personal_chat_input, R.id.personal_chat_send, "Halo Budi");

        String tempId = started.getStringExtra("sendtext_tempid");
        String cipher = started.getStringExtra("sendtext_messagecontent");
        assertEquals("Halo Budi", new AESHelper("1000000010000000", started.getStringExtra("sendtext_iv")).decryptAES(cipher));
        assertEquals(ANDI, started.getStringExtra("sendtext_senderid"));
        waitFor(() -> !db.isPersonalMessageIdExist(tempId));
        String row = value(db.getPersonalChat(ANDI, BUDI), "messageID");
        assertEquals(18, row.length());
        assertEquals("1", value(db.getPersonalMessageById(row), "sendStatus"));
        assertEquals(cipher, value(db.getPersonalMessageById(row), "textMessage"));
        assertEquals(R.drawable.send_mark, mark(chat, "Halo Budi"));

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

        assertTrue(started.getBooleanExtra("is_intent_group_send_text", false));
        assertEquals("Rapat jam 9", new AESHelper(GROUP, "2000000010000000").decryptAES(started.getStringExtra("sendtext_messagecontent")));
        String tempId = started.getStringExtra("sendtext_tempid");
        waitFor(() -> !db.isGroupMessageExist(tempId));
        String row = value(db.getGroupChat(GROUP), "messageID");
        assertEquals("1", value(db.getGroupMessageById(row), "sendStatus"));
        assertEquals(R.drawable.send_mark, mark(chat, "Rapat jam 9"));
    }

    /** A refused send (the server does not know the session's token) marks the row failed. */
    @Test
    public void refusedSendIsMarkedFailed() throws Exception {
        SessionLoginSharedPref session = new SessionLoginSharedPref(app);
        session.createLoginSession(ANDI, "Andi Pratama", "a@x", "1", "", "unknown-token", true, "");
        Intent open = new Intent(app, PersonalChatActivity.class).putExtra("recipient_id", BUDI)
                .putExtra("recipient_name", "Budi Santoso");
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        ((EditText) chat.findViewById(R.id.personal_chat_input)).setText("Tidak terkirim");
        chat.findViewById(R.id.personal_chat_send).performClick();
        // the pending row stands before the service sends it (checked first: the refusal can come back at once)
        String tempId = value(db.getPersonalChat(ANDI, BUDI), "messageID");
        assertEquals("0", value(db.getPersonalMessageById(tempId), "sendStatus"));
        assertEquals(tempId, runSendService().getStringExtra("sendtext_tempid"));

        waitFor(() -> "-1".equals(value(db.getPersonalMessageById(tempId), "sendStatus")));
        assertEquals(R.drawable.no_send_mark, mark(chat, "Tidak terkirim"));
        assertNotEquals("", tempId);
    }
}
