/*
 * Shows one group conversation from the local database and sends new messages through
 * SendTextService. loadMessages clears and rebuilds the shared list, inserting a date header
 * whenever the day changes, and runs again after a send and after most group broadcasts. Message
 * texts are stored encrypted with a key and IV taken from the group id and the sender id
 * (groupAes). A sent message is first stored under a temporary id; when the send broadcast brings
 * a different, server-given id, the chat list is updated. The unread count is reset on resume, on
 * pause and whenever a message arrives for this group.
 */
package com.sollaro.osmessenger.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollaro.osmessenger.Activities.ProfilesActivities.GroupProfileActivity;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.GroupChatModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.DownloadService;
import com.sollaro.osmessenger.Services.SendTextService;
import com.sollaro.osmessenger.Ui.ViewAdapter.GroupChatViewAdapter;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import static com.sollaro.osmessenger.Activities.MainActivity.text;

/**
 * One group conversation, as PersonalChatActivity for a group: the group's local messages, sending
 * through SendTextService's group path, the group push broadcasts; the menu opens the group profile.
 */
public class GroupChatActivity extends BaseChatActivity<GroupChatModel> {
    private GroupChatViewAdapter adapter;
    private EditText input;
    /**
     * chatListID comes from the Intent, or from a database lookup when the Intent has none.
     */
    private String myId, myName, groupId, groupName, chatListID;

    /**
     * Broadcasts for other groups return early. file_reply only sets the reply line and skips the
     * reload. All other actions, including edit, delete, read status and download, end in a full
     * reload.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into "null", so the equals checks below cannot
            // throw.
            String action = String.valueOf(intent.getAction());
            if (action.equals("file_reply")) {
                if (groupId.equals(intent.getStringExtra("file_reply_recipient"))) {
                    setReply(intent.getStringExtra("file_reply_id"), intent.getStringExtra("file_reply_text"));
                }
                return;
            }
            if (action.equals("send_text_broadcast")) {
                if (!groupId.equals(intent.getStringExtra("id_sendtext_broadcast"))) return;
                String msgId = intent.getStringExtra("message_id_sendtext_braodcast");
                // A message id that differs from the temporary id means the server has accepted
                // the message, so only then is the chat list updated.
                if (msgId != null && !msgId.equals(intent.getStringExtra("message_tmp_id_sendtext_braodcast"))) {
                    updateChatList(msgId);
                }
            } else if (action.equals("incomingMessageGroup")) {
                if (!groupId.equals(intent.getStringExtra("groupID"))) return;
                // A new message for the open group is already on screen, so its unread count is
                // reset to zero.
                db.updateNewCount(groupId, 0);
            }
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);
        HashMap<String, String> user = new SessionLoginSharedPref(this).getUserDetails();
        myId = String.valueOf(user.get("user_id"));
        myName = String.valueOf(user.get("nama"));
        Intent intent = getIntent();
        groupId = String.valueOf(intent.getStringExtra("recipient_id"));
        groupName = StringUtils.defaultString(intent.getStringExtra("recipient_name"));
        chatListID = StringUtils.defaultString(intent.getStringExtra("chatListID"));
        db = new LocalDBHandler(this);
        if (chatListID.isEmpty()) chatListID = PersonalChatActivity.findChatListId(db, groupId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(groupName);
        input = findViewById(R.id.group_chat_input);
        replyText = findViewById(R.id.group_chat_reply_text);
        replyText.setOnClickListener(v -> setReply("0", null));
        findViewById(R.id.group_chat_send).setOnClickListener(v -> send());
        recyclerView = findViewById(R.id.group_chat_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom of the screen when they do
        // not fill it.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GroupChatViewAdapter(this, list, groupId);
        recyclerView.setAdapter(adapter);
        addSelectionTouch(recyclerView);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"send_text_broadcast", "incomingMessageGroup", "incomingMessageGroupEdit",
                "incomingMessageGroupDelete", "group_read_status", "file_reply", DownloadService.BROADCAST}) filter.addAction(action);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        loadMessages();
        int unread = PersonalChatActivity.toInt(intent.getStringExtra("unread"));
        // Scrolls to the first unread row: with 50 rows and 5 unread, to position 45. Math.max
        // keeps the position at 0 or more when unread exceeds the row count. The row count
        // includes date headers.
        if (unread > 0) recyclerView.scrollToPosition(Math.max(0, list.size() - unread));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The unread count is reset both on resume and on pause, so messages read while the screen
        // was open are not counted later.
        db.updateNewCount(groupId, 0);
    }

    @Override
    protected void onPause() {
        db.updateNewCount(groupId, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistered here because the receiver was registered in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_chat, menu);
        addSearch(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up returns to a MainActivity already in the task instead of stacking a new one on
            // top of it.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return true;
        }
        if (item.getItemId() == R.id.chat_action_group_info) {
            Intent profile = new Intent(this, GroupProfileActivity.class);
            profile.putExtra("groupId", groupId);
            profile.putExtra("groupProfilePic", Url.urlGetGroupPicProfile + groupId);
            profile.putExtra("groupName", groupName);
            startActivity(profile);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The AES of a group message by sender (key group16, IV group8+sender8). */
    static AESHelper groupAes(String groupId, String sender) {
        // The key is the first 16 characters of the group id, and the IV is the group id's first 8
        // followed by the sender's first 8. For group "abcdefghijklmnopqr" and sender
        // "12345678xy", that gives key "abcdefghijklmnop" and IV "abcdefgh12345678".
        return new AESHelper(StringUtils.substring(groupId, 0, 16),
                StringUtils.substring(groupId, 0, 8) + StringUtils.substring(sender, 0, 8));
    }

    private void loadMessages() {
        // The list is rebuilt from scratch, so selection positions held by the adapter can point
        // past its new end; selected() guards against this.
        list.clear();
        Cursor c = db.getGroupChat(groupId);
        String lastDay = "";
        while (c.moveToNext()) {
            String created = text(c, "createdAt");
            // A header is added whenever the first ten characters of createdAt differ from the
            // previous message's.
            String day = StringUtils.substring(created, 0, 10);
            if (!day.equals(lastDay)) list.add(GroupChatModel.dateHeader(created));
            lastDay = day;
            String sender = text(c, "sender");
            list.add(new GroupChatModel(text(c, "messageID"), sender, text(c, "senderName"),
                    PersonalChatActivity.decrypt(groupAes(groupId, sender), text(c, "textMessage")),
                    created, sender.equals(myId), "1".equals(text(c, "hasFile")), text(c, "isReply"),
                    text(c, "replyID"), text(c, "isForward"), text(c, "forwardFrom"), text(c, "forwardName"),
                    text(c, "isMap"), text(c, "latitude"), text(c, "longitude")));
        }
        c.close();
        // The handler is closed after every read, so each later database call relies on the
        // handler reopening itself.
        db.close();
        adapter.notifyDataSetChanged();
        // While a selection is running, the view does not jump to the bottom, so the selected rows
        // stay in view.
        if (actionMode == null) recyclerView.scrollToPosition(list.size() - 1);
    }

    private void send() {
        String message = input.getText().toString().trim();
        if (message.isEmpty()) return;
        // The same IV that groupAes builds for this user, sent with the message so the text can be
        // decrypted elsewhere.
        String vector = StringUtils.substring(groupId, 0, 8) + StringUtils.substring(myId, 0, 8);
        String encrypted = groupAes(groupId, myId).encryptAES(message);
        String tempId = PersonalChatActivity.newTempId();
        String isReply = replyId.equals("0") ? "0" : "1";
        // The message is stored locally under the temporary id before the service sends it, so it
        // shows at once. The later send broadcast carries both this id and the server's id.
        db.setGroupMessage(myId, myName, groupId, tempId, encrypted, "", 0, "", "", "", "", "",
                0, Integer.parseInt(isReply), replyId, 0, "", "", 0, "0.0", "0.0", 0, "0", 0, "",
                PersonalChatActivity.now(), 0);
        Intent send = new Intent(this, SendTextService.class);
        send.putExtra("is_intent_group_send_text", true);
        send.putExtra("sendtext_recipientid", groupId);
        send.putExtra("sendtext_messagecontent", encrypted);
        send.putExtra("sendtext_iv", vector);
        PersonalChatActivity.putSendExtras(this, send, isReply, replyId, tempId);
        startService(send);
        input.setText("");
        // Any reply target is cleared once the message is handed to the service.
        setReply("0", null);
        loadMessages();
    }

    /** The sent message (now under the server's id) becomes the group's last message in the chat list. */
    private void updateChatList(String messageId) {
        // The message is looked up under the id the server gave it, which is the one passed in by
        // the broadcast.
        Cursor c = db.getGroupMessageById(messageId);
        if (c.getCount() > 0) {
            String message = text(c, "textMessage"), created = text(c, "createdAt"), timeKey = text(c, "timeKey");
            // An existing chat-list row is updated; otherwise a new row is created with this
            // group's chatListID.
            if (db.isChatListExistByRecipientId(groupId)) {
                db.updateChatListFromSenderByRecipientId(groupId, message, created, 0, myId, timeKey);
            } else {
                db.setChatList(chatListID, myId, groupId, groupName, "", 1, message, created, 0, myId,
                        PersonalChatActivity.toInt(timeKey), 0);
            }
        }
        c.close();
        db.close();
    }

    @Override
    boolean filter(String query) {
        return adapter.filter(query);
    }

    @Override
    List<String> searchedIds() {
        return adapter.getListMessageIdForSearch();
    }

    @Override
    void toggleSelection(int position) {
        adapter.toggleSelection(position);
    }

    @Override
    int selectedCount() {
        return adapter.getSelectedCount();
    }

    @Override
    SparseBooleanArray selectedIds() {
        // Read through a static method of the adapter class, not through the adapter instance.
        return GroupChatViewAdapter.getSelectedIds();
    }

    @Override
    void selectionMode(boolean on) {
        // When selection mode ends, the selection is cleared before the adapter is told the mode
        // is off.
        if (!on) adapter.removeSelection();
        adapter.actionModeIsActive(on);
    }

    @Override
    Cursor messageById(String messageId) {
        return db.getGroupMessageById(messageId);
    }
}
