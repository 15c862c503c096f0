/*
 * Runs one personal conversation, using the message list, reply state, database handle and search
 * and selection helpers inherited from BaseChatActivity and filling in the hooks they call.
 * Messages are read from the local database, grouped under date headers and decrypted with the
 * pair key chosen from each row's own sender and recipient. Sending encrypts the text, stores a
 * pending row under a temporary id and hands the cipher text, IV and cell and GPS details to
 * SendTextService. The service's broadcast, like the push broadcasts for this recipient, triggers
 * a full reload.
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

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.PersonalChatModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.DownloadService;
import com.sollaro.osmessenger.Services.SendTextService;
import com.sollaro.osmessenger.Ui.ViewAdapter.PersonalChatViewAdapter;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.GpsLocationSharedPref;
import com.sollaro.osmessenger.Utilities.PhoneInfoHelper;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import static com.sollaro.osmessenger.Activities.MainActivity.text;

/**
 * One personal conversation: the local messages with date headers; typing and sending stores a
 * pending row under a temp id and starts SendTextService; the send and push broadcasts refresh it.
 * Texts travel encrypted with the key of the pair (as ForwardActivity does) and are shown decrypted.
 */
public class PersonalChatActivity extends BaseChatActivity<PersonalChatModel> {
    /**
     * Counter that newTempId appends to the millisecond time, so two sends within one millisecond
     * get different ids; being static, it is shared by every caller.
     */
    private static int sendCount;
    private PersonalChatViewAdapter adapter;
    private EditText input;
    private String myId, myName, recipientId, recipientName, chatListID;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = String.valueOf(intent.getAction());
            if (action.equals("file_reply")) {
                // A reply picked on another screen is taken only when it belongs to this
                // recipient, and it does not reload the messages.
                if (recipientId.equals(intent.getStringExtra("file_reply_recipient"))) {
                    setReply(intent.getStringExtra("file_reply_id"), intent.getStringExtra("file_reply_text"));
                }
                return;
            }
            if (action.equals("send_text_broadcast")) {
                if (!recipientId.equals(intent.getStringExtra("id_sendtext_broadcast"))) return;
                String msgId = intent.getStringExtra("message_id_sendtext_braodcast");
                // Only a broadcast whose message id differs from its temp id, meaning the server
                // has given the message its id, updates the chat list; either way the messages are
                // reloaded below.
                if (msgId != null && !msgId.equals(intent.getStringExtra("message_tmp_id_sendtext_braodcast"))) {
                    updateChatList(msgId);
                }
            } else if (action.equals("incomingMessage")) {
                if (!recipientId.equals(intent.getStringExtra("sender")) && !recipientId.equals(intent.getStringExtra("recipient"))) return;
                // A new chat learns its chat list id from the first push that carries one.
                if (chatListID.isEmpty() && intent.getStringExtra("chatId") != null) chatListID = intent.getStringExtra("chatId");
                // The message is on screen, so its unread count goes back to zero.
                db.updateNewCount(recipientId, 0);
            }
            // Edit, delete, read status and download broadcasts have no branch of their own and
            // only reload the messages.
            loadMessages();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_chat);
        HashMap<String, String> user = new SessionLoginSharedPref(this).getUserDetails();
        myId = String.valueOf(user.get("user_id"));
        myName = String.valueOf(user.get("nama"));
        Intent intent = getIntent();
        // A missing recipient id becomes the text "null", while a missing name or chat list id
        // becomes an empty string.
        recipientId = String.valueOf(intent.getStringExtra("recipient_id"));
        recipientName = StringUtils.defaultString(intent.getStringExtra("recipient_name"));
        chatListID = StringUtils.defaultString(intent.getStringExtra("chatListID"));
        db = new LocalDBHandler(this);
        // With no id in the intent the chat list is searched; a chat that has none yet keeps ""
        // until a push or a sent message supplies it.
        if (chatListID.isEmpty()) chatListID = findChatListId(db, recipientId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(recipientName);
        input = findViewById(R.id.personal_chat_input);
        replyText = findViewById(R.id.personal_chat_reply_text);
        // Tapping the reply preview cancels the reply; "0" is the no-reply id that send checks.
        replyText.setOnClickListener(v -> setReply("0", null));
        findViewById(R.id.personal_chat_send).setOnClickListener(v -> send());
        recyclerView = findViewById(R.id.personal_chat_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PersonalChatViewAdapter(this, list, recipientId);
        recyclerView.setAdapter(adapter);
        addSelectionTouch(recyclerView);

        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"send_text_broadcast", "incomingMessage", "incomingMessageEDit",
                "incomingMessageDelete", "personal_read_status", "file_reply", DownloadService.BROADCAST}) filter.addAction(action);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        loadMessages();
        // Scrolls to the first unread message: with 40 rows and 6 unread the position is 34, and
        // Math.max keeps it at 0 when the count exceeds the rows; date headers are counted as rows
        // too.
        int unread = toInt(intent.getStringExtra("unread"));
        if (unread > 0) recyclerView.scrollToPosition(Math.max(0, list.size() - unread));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on resume and again on pause, so messages counted while the screen was open do
        // not leave a badge behind.
        db.updateNewCount(recipientId, 0);
    }

    @Override
    protected void onPause() {
        db.updateNewCount(recipientId, 0);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat, menu);
        addSearch(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP with SINGLE_TOP returns to an existing chat list instance instead of
            // stacking a new one above this chat.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The AES of a personal message from sender to recipient (key sender8+recipient8, IV recipient8+sender8). */
    static AESHelper personalAes(String sender, String recipient) {
        // Each id is cut to its first eight characters: sender "aaaaaaaa11" and recipient
        // "bbbbbbbb22" give key "aaaaaaaabbbbbbbb" and IV "bbbbbbbbaaaaaaaa"; ids shorter than
        // eight characters give a shorter key.
        String s = StringUtils.substring(sender, 0, 8), r = StringUtils.substring(recipient, 0, 8);
        return new AESHelper(s + r, r + s);
    }

    /** The plain text; a text that is not cipher text of this key (e.g. a file name) is shown as it is. */
    static String decrypt(AESHelper aes, String text) {
        String plain = text.isEmpty() ? null : aes.decryptAES(text);
        return plain == null ? text : plain;
    }

    private void loadMessages() {
        list.clear();
        Cursor c = db.getPersonalChat(myId, recipientId);
        // A header is added whenever the first ten characters of createdAt, the yyyy-MM-dd part
        // written by now(), differ from the previous row's.
        String lastDay = "";
        while (c.moveToNext()) {
            String created = text(c, "createdAt");
            String day = StringUtils.substring(created, 0, 10);
            if (!day.equals(lastDay)) list.add(PersonalChatModel.dateHeader(created));
            lastDay = day;
            String sender = text(c, "sender");
            // Each row is decrypted with the key of its own sender and recipient, so messages in
            // both directions read correctly; a row is mine when its sender is myId.
            list.add(new PersonalChatModel(text(c, "messageID"), text(c, "senderName"),
                    decrypt(personalAes(sender, text(c, "recipient")), text(c, "textMessage")),
                    created, sender.equals(myId), "1".equals(text(c, "hasFile")),
                    text(c, "isReply"), text(c, "replyID"), text(c, "isForward"),
                    text(c, "forwardFrom"), text(c, "forwardName"), text(c, "isMap"),
                    text(c, "latitude"), text(c, "longitude")));
        }
        c.close();
        db.close();
        adapter.notifyDataSetChanged();
        // While a selection action mode is open the list is not scrolled, so the selected rows
        // stay in view.
        if (actionMode == null) recyclerView.scrollToPosition(list.size() - 1);
    }

    private void send() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        // The IV sent to the service, the recipient's eight characters followed by mine, is the
        // same IV that personalAes(myId, recipientId) uses.
        String vector = StringUtils.substring(recipientId, 0, 8) + StringUtils.substring(myId, 0, 8);
        String encrypted = personalAes(myId, recipientId).encryptAES(text);
        // The pending row is stored under a temp id with the local time before the service starts,
        // so it appears at once; the service's broadcast later carries the server id.
        String tempId = newTempId();
        // Any reply id other than "0" marks the message as a reply.
        String isReply = replyId.equals("0") ? "0" : "1";
        db.setPersonalMessage(chatListID, myId, myName, recipientId, tempId, encrypted, "", 0, "", "", "", "", "",
                0, Integer.parseInt(isReply), replyId, 0, "", "", 0, "0.0", "0.0", 0, "0", 0, "", now(), 0);
        Intent send = new Intent(this, SendTextService.class);
        send.putExtra("is_intent_group_send_text", false);
        send.putExtra("sendtext_senderid", myId);
        send.putExtra("sendtext_recipientid", recipientId);
        send.putExtra("sendtext_messagecontent", encrypted);
        send.putExtra("sendtext_iv", vector);
        putSendExtras(this, send, isReply, replyId, tempId);
        startService(send);
        input.setText("");
        setReply("0", null);
        loadMessages();
    }

    /** The SendTextService extras common to both chats: cell and GPS values ("0" when unknown) and the flags. */
    static void putSendExtras(Context context, Intent send, String isReply, String replyId, String tempId) {
        // Cell values come from PhoneInfoHelper and the coordinates from the stored GPS values;
        // the burn, forward and map fields are always sent switched off.
        PhoneInfoHelper phone = new PhoneInfoHelper(context);
        HashMap<String, String> location = new GpsLocationSharedPref(context).getLocationValues();
        send.putExtra("sendtext_mnc", phone.getMnc());
        send.putExtra("sendtext_mcc", phone.getMcc());
        send.putExtra("sendtext_lac", phone.getLac());
        send.putExtra("sendtext_cid", phone.getCid());
        send.putExtra("sendtext_latitude", location.get(GpsLocationSharedPref.LATITUDE_GPS));
        send.putExtra("sendtext_longitude", location.get(GpsLocationSharedPref.LONGITUDE_GPS));
        send.putExtra("sendtext_isreply", isReply);
        send.putExtra("sendtext_replyid", replyId);
        send.putExtra("sendtext_isburn", "0");
        send.putExtra("sendtext_burntime", "0");
        send.putExtra("sendtext_isforward", "0");
        send.putExtra("sendtext_forwardfrom", "");
        send.putExtra("sendtext_ismap", "0");
        send.putExtra("sendtext_latitudemap", "0");
        send.putExtra("sendtext_longitudemap", "0");
        send.putExtra("sendtext_tempid", tempId);
    }

    static String newTempId() {
        // Millisecond time followed by the counter: at time T with counter 3, the id is T's digits
        // followed by "3".
        return System.currentTimeMillis() + String.valueOf(sendCount++);
    }

    static String now() {
        // Locale.US keeps the digits ASCII, so stored times keep the fixed yyyy-MM-dd prefix that
        // loadMessages groups by.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static int toInt(String value) {
        try {
            // A null or non-numeric value gives 0 instead of throwing.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The chat list id of the chat with recipientId, or "" when there is none yet. */
    static String findChatListId(LocalDBHandler db, String recipientId) {
        String id = "";
        Cursor c = db.getChatList();
        // Every row is scanned, and the last matching row wins when a recipient appears more than
        // once.
        while (c.moveToNext()) {
            if (recipientId.equals(text(c, "recipient_id"))) id = text(c, "chat_list_id");
        }
        c.close();
        db.close();
        return id;
    }

    /** The sent message (now under the server's id) becomes the chat's last message in the chat list. */
    private void updateChatList(String messageId) {
        Cursor c = db.getPersonalMessageById(messageId);
        if (c.getCount() > 0) {
            String text = text(c, "textMessage"), created = text(c, "createdAt");
            String timeKey = text(c, "timeKey");
            if (chatListID.isEmpty()) chatListID = text(c, "chatListId");
            // An existing chat list row for this recipient gets the new last message. Otherwise a
            // row is created with this screen's chat list id, zero unread and the time key as a
            // number, which is 0 if it is not numeric.
            if (db.isChatListExistByRecipientId(recipientId)) {
                db.updateChatListFromSenderByRecipientId(recipientId, text, created, 0, myId, timeKey);
            } else {
                db.setChatList(chatListID, myId, recipientId, recipientName, "", 0, text, created, 0, myId, toInt(timeKey), 0);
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
        return PersonalChatViewAdapter.getSelectedIds();
    }

    @Override
    void selectionMode(boolean on) {
        // Leaving selection mode clears the selected rows before the adapter is told that the mode
        // is off.
        if (!on) adapter.removeSelection();
        adapter.actionModeIsActive(on);
    }

    @Override
    Cursor messageById(String messageId) {
        return db.getPersonalMessageById(messageId);
    }
}
