/*
 * Drives MainActivity and PersonalChatActivity through their views, using data that ChatBase sets
 * up. The first test fills the chat list from a push and a direct database row, adds one contact,
 * and filters the list with the toolbar search. It then switches to contacts and opens a personal
 * chat from a contact row. The second test seeds two messages and runs a conversation search with
 * no match. It then long-presses a message to select and forward it, and sets a file reply through
 * a local broadcast before checking the reply fields of the text it sends.
 */
package com.sollaro.osmessenger.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.ForwardActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.Models.ForwardPassIntentModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.AESHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The chat list's search and contacts, and a conversation's search, selection and file reply. */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest extends ChatBase {

    static SearchView search(android.app.Activity activity, int item) {
        // Idles first so the toolbar menu is inflated before the search item is looked up.
        idle();
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(item).getActionView();
    }

    @Test
    public void chatListSearchAndContactsStartAChat() throws Exception {
        pushPersonal("500000000000000601", "Halo", "2024-05-03 08:00:00");
        // Writes a group chat straight to the local store; the push above adds a personal chat, so
        // the filter has a row to hide.
        db.setChatList("3000000000000001", ANDI, GROUP, "Tim Alpha", "", 1, "", "2024-05-01 09:00:00", 0, "", 0, 0);
        // Contacts are stored with name, email and phone encrypted by this helper's key and IV;
        // the email check below shows the contact list displays them decrypted.
        AESHelper contacts = new AESHelper("AES_KEY_16BYTES_", "AES_IV_16BYTES__");
        db.setContacts("Citra Lestari", "1000000000000003", contacts.encryptAES("Citra Lestari"),
                contacts.encryptAES("citra@osmessenger.local"), contacts.encryptAES("6281234567003"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = main.findViewById(R.id.main_chat_list_recyclerview);
        // Submit is false, so the list filters as typed; lowercase "alpha" still finds the group,
        // so matching ignores case, and the personal chat's sender name does not match.
        search(main, R.id.chat_action_search_list).setQuery("alpha", false);
        assertNotNull(shown(list, "Tim Alpha"));
        assertNull(shown(list, "Budi Santoso"));

        main.findViewById(R.id.main_tab_contacts).performClick();
        // The query is cleared so the contact list shows every contact.
        search(main, R.id.chat_action_search_list).setQuery("", false);
        View contact = shown(main.findViewById(R.id.main_contact_recyclerview), "Citra Lestari");
        assertNotNull(shown(rowOf(contact), "citra@osmessenger.local"));
        // A tap on the row itself, not its text, opens PersonalChatActivity with the contact's id
        // as recipient_id.
        rowOf(contact).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1000000000000003", open.getStringExtra("recipient_id"));
    }

    @Test
    public void conversationSearchSelectionAndFileReply() throws Exception {
        pushPersonal("500000000000000701", "Laporan pagi", "2024-05-03 08:00:00");
        pushPersonal("500000000000000702", "Laporan siang", "2024-05-03 12:00:00");
        Intent open = new Intent(app, PersonalChatActivity.class).putExtra("recipient_id", BUDI).putExtra("recipient_name", "Budi");
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        // Submitting a query that no message matches shows the not-found toast.
        search(chat, R.id.chat_action_search).setQuery("malam", true);
        assertEquals(chat.getString(R.string.chat_not_found), ShadowToast.getTextOfLatestToast());

        RecyclerView messages = chat.findViewById(R.id.personal_chat_recyclerview);
        // The first message's row gives the height for the touches below.
        View row = rowOf(shown(messages, "Laporan pagi"));
        long t = SystemClock.uptimeMillis();
        // The finger goes down 5 px below the row's top, inside that message's row.
        messages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
        // Moves the looper clock 100 ms past the long-press timeout, so the pending long press
        // runs while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up event ends the gesture at the same point, 900 ms after the down.
        messages.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
        // Forward acts on the current selection, here the single message picked by the long press.
        chat.findViewById(R.id.chat_action_forward).performClick();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardActivity.class.getName(), forward.getComponent().getClassName());
        // forwardList holds one entry per selected message; this entry carries the plain text and
        // the message id as forwardFrom.
        ForwardPassIntentModel item = forward.<ForwardPassIntentModel>getParcelableArrayListExtra("forwardList").get(0);
        assertEquals("Laporan pagi", item.getMessageToForward());
        assertEquals("500000000000000701", item.getForwardFrom());

        // A local "file_reply" broadcast with the file's message id, the recipient and the text
        // for the reply bar puts the conversation into reply mode.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("file_reply").putExtra("file_reply_id", "500000000000000001")
                .putExtra("file_reply_recipient", BUDI).putExtra("file_reply_text", "laporan.txt"));
        idle();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.personal_chat_reply_text).getVisibility());
        ((EditText) chat.findViewById(R.id.personal_chat_input)).setText("Sudah saya baca");
        chat.findViewById(R.id.personal_chat_send).performClick();
        // The send starts SendTextService, and its intent carries the reply flag as "1" along with
        // the id of the message being replied to.
        Intent sent = runSendService();
        assertEquals("1", sent.getStringExtra("sendtext_isreply"));
        assertEquals("500000000000000001", sent.getStringExtra("sendtext_replyid"));
        // Once the text is sent, the reply bar is hidden again.
        assertEquals(View.GONE, chat.findViewById(R.id.personal_chat_reply_text).getVisibility());
    }
}
