/*
 * Runs the app's push handling from end to end under Robolectric. Each test first builds the
 * screens it cares about, then hands a push made of key/value pairs to the messaging service
 * through the inherited push helpers. It then checks the local store, the rows drawn in the chat
 * list or open chat, local broadcasts and posted notifications. Screens built before a push are
 * expected to refresh by themselves, so the order of building and pushing is part of what each
 * test proves. Group pushes only land once the group has been announced by a type 6 push.
 */
package com.sollaro.osmessenger.Chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.osmessenger.Activities.GroupChatActivity;
import com.sollaro.osmessenger.Activities.Lbs.LbsActivity;
import com.sollaro.osmessenger.Activities.LoginActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.Notifications.MyFirebaseMessagingService;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Pushes handed to MyFirebaseMessagingService, and what the chat list and the open chat then show. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ChatBase {
    /**
     * Used as both key and IV for AESHelper, so stored rows and edit pushes carry ciphertext. The
     * screens must show plain text, so the app has to decrypt with this same pair.
     */
    static final String PAIR_KEY = "1000000010000000";

    /**
     * The main screen's chat list. Tests search it with shown for a text to see whether a
     * conversation or its last message is drawn.
     */
    View chatList(MainActivity main) {
        return main.findViewById(R.id.main_chat_list_recyclerview);
    }

    /**
     * Type 6 announces group GROUP, named "Tim Alpha", with chat list id 3000000000000001. The
     * later type 10, 12 and 13 pushes refer to that id, so this must run before them.
     */
    void newGroupPush() {
        push("type", "6", "groupId", GROUP, "groupName", "Tim Alpha", "profilePic", "", "dateCreated", "2024-05-01 09:00:00",
                "id", "3000000000000001");
    }

    @Test
    public void personalMessagePushShowsInListAndOpenChat() throws Exception {
        // The main screen is set up before the push, so the test checks that a list already on
        // screen updates live, not just on a fresh load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pushPersonal("500000000000000101", "Apa kabar?", "2024-05-03 08:00:00");
        // rowOf climbs from the matched text to its whole list row, so the name and the unread
        // count are read from that same conversation.
        View row = rowOf(shown(chatList(main), "Apa kabar?"));
        assertEquals("Budi Santoso", ((TextView) row.findViewById(R.id.chat_list_name)).getText().toString());
        // A single unread push gives a count of "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.chat_list_count)).getText().toString());

        // The click's intent is captured and replayed into a real build, so the chat opens with
        // exactly the extras the list puts on it.
        row.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        assertNotNull(shown(chat.findViewById(R.id.personal_chat_recyclerview), "Apa kabar?"));
        // Opening the conversation resets its unread counter in the stored chat list to "0".
        assertEquals("0", value(db.getChatList(), "new_message_count"));

        // A second push while the chat is open must appear in both screens and leave the counter
        // at "0", because the message counts as read on arrival.
        pushPersonal("500000000000000102", "Sudah sampai?", "2024-05-03 08:05:00");
        assertNotNull(shown(chat.findViewById(R.id.personal_chat_recyclerview), "Sudah sampai?"));
        assertNotNull(shown(chatList(main), "Sudah sampai?"));
        assertEquals("0", value(db.getChatList(), "new_message_count"));
    }

    @Test
    public void groupMessagePushShowsInListAndOpenChat() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        newGroupPush();
        assertNotNull(shown(chatList(main), "Tim Alpha"));
        // The group chat is opened with explicit extras rather than through the list, using the id
        // and name from the type 6 push.
        Intent open = new Intent(app, GroupChatActivity.class).putExtra("recipient_id", GROUP).putExtra("recipient_name", "Tim Alpha");
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();

        pushGroup("500000000000000201", "Rapat jam 10", "2024-05-03 09:00:00");
        // In a group, each bubble carries the sender's name, taken from the sender in the group
        // push.
        View bubble = rowOf(shown(chat.findViewById(R.id.group_chat_recyclerview), "Rapat jam 10"));
        assertEquals("Budi Santoso", ((TextView) bubble.findViewById(R.id.chat_sender_name)).getText().toString());
        assertNotNull(shown(chatList(main), "Rapat jam 10"));
    }

    /** A new token is kept; types 5, 7, 8, 10, 11, 12, 13, 911 and 0 in the foreground. */
    @Test
    public void otherPushTypesChangeStoreAndScreens() throws Exception {
        // onNewToken stores the token in the "Messenger" preferences under "regId".
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", app.getSharedPreferences("Messenger", 0).getString("regId", null));
        // Collects the actions of local broadcasts on "incoming_balasan". The foreground 911 push
        // below is expected to produce exactly one of them.
        List<String> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("incoming_balasan"));
        AESHelper pair = new AESHelper(PAIR_KEY, PAIR_KEY);
        // Seeds an own message (sender ANDI) with id 500000000000000300 in chat list
        // 3000000000000002, so the read receipt below has something to mark. Before the receipt,
        // it is drawn with send_mark.
        db.setPersonalMessage("3000000000000002", ANDI, "Andi Pratama", BUDI, "500000000000000300", pair.encryptAES("Sudah dibaca?"),
                "1714640000", 0, "", "", "", "", "", 0, 0, "", 0, "", "", 0, "0.0", "0.0", 0, "0", 1, "", "2024-05-03 07:00:00", 0);
        // "Pesan lama" with id 500000000000000301 is the message later edited by type 7 and
        // removed by type 8.
        pushPersonal("500000000000000301", "Pesan lama", "2024-05-03 08:00:00");
        Intent open = new Intent(app, PersonalChatActivity.class).putExtra("recipient_id", BUDI).putExtra("recipient_name", "Budi");
        PersonalChatActivity chat = Robolectric.buildActivity(PersonalChatActivity.class, open).setup().get();
        View messages = chat.findViewById(R.id.personal_chat_recyclerview);
        assertEquals(R.drawable.send_mark, mark(chat, "Sudah dibaca?"));

        // Type 5 is a read receipt whose "messages" value is a JSON array of ids. Only
        // 500000000000000300 is listed, so only its mark turns to read_mark in the open chat.
        push("type", "5", "isGroup", "false", "messages", "[{\"id\":\"500000000000000300\"}]", "chatListId", "3000000000000002",
                "recipient", BUDI);
        assertEquals(R.drawable.read_mark, mark(chat, "Sudah dibaca?"));
        // Type 7 replaces the text of message 501 with new ciphertext. The assertions check both
        // that the new text appears and that the old one is gone.
        push("type", "7", "is_group", "0", "msgFromUserId", BUDI, "id", "3000000000000002", "msgId", "500000000000000301",
                "msgMessage", pair.encryptAES("Pesan diubah"), "timeKey", "1714640500", "accountId", ANDI);
        assertNull(shown(messages, "Pesan lama"));
        assertNotNull(shown(messages, "Pesan diubah"));
        push("type", "8", "is_group", "0", "msgFromUserId", BUDI, "id", "3000000000000002", "msgId", "500000000000000301",
                "accountId", ANDI);
        assertNull(shown(messages, "Pesan diubah"));

        // The group and one message in it must exist before the rename, burn and hide pushes can
        // act on them.
        newGroupPush();
        pushGroup("500000000000000302", "Dibakar", "2024-05-03 09:00:00");
        push("type", "10", "name", "Tim Bravo", "groupId", GROUP);
        // Unlike type 5, this "messages" value is a bare id. The row is kept and only its
        // deleteMessage flag becomes "1".
        push("type", "11", "isGroup", "true", "messages", "500000000000000302");
        assertEquals("1", value(db.getGroupMessageById("500000000000000302"), "deleteMessage"));
        // The main screen is built after the rename, so the list loads "Tim Bravo" from the store.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(shown(chatList(main), "Tim Bravo"));
        // Type 12 hides the group's chat list entry and type 13, with the same id, recipient and
        // sender, brings it back.
        push("type", "12", "id", "3000000000000001", "recipient", GROUP, "sender", ANDI);
        assertNull(shown(chatList(main), "Tim Bravo"));
        push("type", "13", "id", "3000000000000001", "recipient", GROUP, "sender", ANDI);
        assertNotNull(shown(chatList(main), "Tim Bravo"));

        // In the foreground, the 911 push is delivered as the "incoming_balasan" local broadcast.
        push("type", "911", "message", "Balasan LBS", "timestamp", "2024-05-03 10:00:00");
        assertEquals("incoming_balasan", broadcasts.get(0));

        // The session's own token is read before the termination pushes so the second push can
        // match it.
        String token = new SessionLoginSharedPref(app).getUserDetails().get("access_token");
        // Termination only acts when accessToken equals this session's token. A foreign token
        // keeps the user logged in.
        push("type", "0", "terminated", "true", "accessToken", "not-this-session");
        assertTrue(new SessionLoginSharedPref(app).checkLogin());
        // A matching token logs out, empties the chat list and starts LoginActivity.
        push("type", "0", "terminated", "true", "accessToken", token);
        assertFalse(new SessionLoginSharedPref(app).checkLogin());
        assertEquals(0, db.getChatList().getCount());
        // The start is recorded on the application's shadow, because no activity issued it.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** In the background a push posts a notification whose tap opens the screen it names. */
    @Test
    public void backgroundPushPostsNotificationThatOpensItsScreen() throws Exception {
        // From here on, pushes are handled as if the app were in the background, so they post
        // notifications.
        background(true);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        pushPersonal("500000000000000401", "Di mana?", "2024-05-03 08:00:00");
        // The personal push posts notification id 0, opening MainActivity. The group, 911 and
        // group announcement pushes all reuse id 1, so each replaces the one before, and each
        // assertion reads the latest.
        assertEquals(MainActivity.class.getName(), opens(manager, 0));
        pushGroup("500000000000000402", "Semua hadir", "2024-05-03 08:00:00");
        assertEquals(MainCircleActivity.class.getName(), opens(manager, 1));
        push("type", "911", "message", "Balasan LBS", "timestamp", "2024-05-03 10:00:00");
        assertEquals(LbsActivity.class.getName(), opens(manager, 1));
        newGroupPush();
        assertEquals(MainActivity.class.getName(), opens(manager, 1));
        // A push handled in the background still stores its message, with sendStatus "1".
        assertEquals("1", value(db.getPersonalMessageById("500000000000000401"), "sendStatus"));
    }

    /**
     * Unwraps the contentIntent of the notification with this id into the saved Intent and returns
     * its target class name.
     */
    String opens(NotificationManager manager, int id) {
        return shadowOf(shadowOf(manager).getNotification(id).contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /** An unknown type, a type that is no number and a new-message push without its message id change nothing. */
    @Test
    public void unknownOrIncompletePushChangesNothing() throws Exception {
        // Type 4 has no handler here.
        push("type", "4", "msgId", "500000000000000501");
        // A type that is not a number must be ignored without crashing.
        push("type", "nine", "is_group", "0");
        // Carries every field of a new message except msgId, so nothing may be stored or notified.
        // The three assertions below cover the chat list, the conversation and the notification
        // list.
        push("type", "9", "is_group", "0", "msgMessage", "x", "msgDate", "2024-05-03 08:00:00", "msgFromUserId", BUDI,
                "accountId", ANDI, "id", "3000000000000002", "is_file", "0", "timeKey", "1");
        assertEquals(0, db.getChatList().getCount());
        assertEquals(0, db.getPersonalChat(ANDI, BUDI).getCount());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
