/*
 * Builds two lists from the local database and shows each in its own RecyclerView: chat rows with
 * their last message decrypted per chat, and contacts decrypted with one fixed key. The tab
 * buttons toggle which view is visible. The search text is kept in a field, so switching tabs
 * reapplies it to the visible adapter. The chat list is rebuilt on every resume and on any of the
 * local broadcasts in REFRESH_ACTIONS, while contacts are read only once in onCreate.
 */
package com.sollaro.osmessenger.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.ChatListModel;
import com.sollaro.osmessenger.Models.ContactForListModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ChatsListViewAdapter;
import com.sollaro.osmessenger.Ui.ViewAdapter.ContactViewAdapter;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The chat list (the local chat list rows that are not hidden, newest first) and the contacts list
 * (the local contacts table) to start a chat, switched by two tab buttons and filtered by the
 * toolbar search. The push and send broadcasts refresh the chat list.
 */
public class MainActivity extends CustomBaseActivity {
    /**
     * Every action here triggers a full reload of the chat list; an action missing from this array
     * leaves the list stale until the next resume.
     */
    private static final String[] REFRESH_ACTIONS = {"incomingMessage", "incomingMessageGroup",
            "send_text_broadcast", "new_group_was_created", "remove_from_chat_list", "add_group_members",
            "incomingMessageEDit", "incomingMessageDelete", "incomingMessageGroupEdit",
            "incomingMessageGroupDelete", "personal_read_status", "group_read_status"};

    private final List<ChatListModel> chatList = new ArrayList<>();
    private final List<ContactForListModel> contactList = new ArrayList<>();
    private ChatsListViewAdapter chatAdapter;
    private ContactViewAdapter contactAdapter;
    private RecyclerView chatRecycler, contactRecycler;
    private TextView emptyText;
    private LocalDBHandler db;
    private String myId;
    private String query = "";
    private boolean showContacts;

    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChatList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.chat_title);
        // A notification's text ({"Message", text}); the list itself shows the new message.
        String[] detail = getIntent().getStringArrayExtra("Detail");
        if (detail != null) Log.d("MainActivity", Arrays.toString(detail));

        db = new LocalDBHandler(this);
        // String.valueOf turns a missing user id into the text "null" rather than throwing.
        myId = String.valueOf(new SessionLoginSharedPref(this).getUserDetails().get("user_id"));
        emptyText = findViewById(R.id.main_empty_text);
        chatRecycler = findViewById(R.id.main_chat_list_recyclerview);
        chatRecycler.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new ChatsListViewAdapter(this, chatList);
        chatRecycler.setAdapter(chatAdapter);
        contactRecycler = findViewById(R.id.main_contact_recyclerview);
        contactRecycler.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.main_tab_chats).setOnClickListener(v -> showTab(false));
        findViewById(R.id.main_tab_contacts).setOnClickListener(v -> showTab(true));

        IntentFilter filter = new IntentFilter();
        for (String action : REFRESH_ACTIONS) filter.addAction(action);
        // Registered in onCreate and removed in onDestroy, so the list also refreshes while
        // another screen covers this one.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter);
        // loadContacts creates contactAdapter, so it must run before any tab click can reach
        // applyFilter with showContacts set.
        loadContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadChatList();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_list, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.chat_action_search_list).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                query = text;
                applyFilter();
                return true;
            }
        });
        return true;
    }

    private void showTab(boolean contacts) {
        showContacts = contacts;
        chatRecycler.setVisibility(contacts ? View.GONE : View.VISIBLE);
        contactRecycler.setVisibility(contacts ? View.VISIBLE : View.GONE);
        applyFilter();
    }

    private void applyFilter() {
        if (showContacts) contactAdapter.filter(query);
        else chatAdapter.filter(query);
        // Emptiness is judged on the full list, not on the filtered result, so a search with no
        // hits does not show the empty text.
        boolean empty = showContacts ? contactList.isEmpty() : chatList.isEmpty();
        emptyText.setText(showContacts ? R.string.chat_contacts_empty : R.string.chat_list_empty);
        emptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Reads the chat list rows; the last message is shown decrypted with the key of its chat. */
    private void loadChatList() {
        chatList.clear();
        Cursor c = db.getChatList();
        while (c.moveToNext()) {
            String isGroup = text(c, "is_group");
            String recipient = text(c, "recipient_id");
            String lastUser = text(c, "last_message_user_id");
            AESHelper aes = "1".equals(isGroup) ? GroupChatActivity.groupAes(recipient, lastUser)
                    : lastUser.equals(myId) ? PersonalChatActivity.personalAes(myId, recipient)
                    : PersonalChatActivity.personalAes(recipient, myId);
            chatList.add(new ChatListModel(text(c, "recipient_pic_path"), text(c, "recipient_name"),
                    PersonalChatActivity.decrypt(aes, text(c, "last_message")), text(c, "last_message_created_at"),
                    text(c, "chat_list_id"), text(c, "new_message_count"), recipient, isGroup));
        }
        c.close();
        db.close();
        // Sorted with ChatListModel's own ordering before copyContent, so the adapter's copy has
        // the same order as the list.
        Collections.sort(chatList);
        chatAdapter.copyContent(chatList);
        // applyFilter re-runs the current search on the fresh rows and updates the empty text.
        applyFilter();
    }

    /** Reads the contacts table: the name, email and phone columns are encrypted, nomer holds the plain name. */
    private void loadContacts() {
        contactList.clear();
        // One fixed key and IV serve every contact row, unlike the per-pair keys of chat messages.
        AESHelper aes = new AESHelper("AES_KEY_16BYTES_", "AES_IV_16BYTES__");
        Cursor c = db.getContacts();
        while (c.moveToNext()) {
            String userId = text(c, "userid");
            String name = aes.decryptAES(text(c, "name"));
            String email = aes.decryptAES(text(c, "email"));
            // The picture URL is the profile URL with the user id appended. A name that does not
            // decrypt falls back to nomer, and an email that does not decrypt falls back to an
            // empty string.
            contactList.add(new ContactForListModel(Url.urlGetPersonalPicProfile + userId,
                    name == null ? text(c, "nomer") : name, userId, email == null ? "" : email));
        }
        c.close();
        db.close();
        // A new adapter is built on each call and set on the RecyclerView here, unlike the chat
        // adapter, which is built once and refilled.
        contactAdapter = new ContactViewAdapter(this, contactList);
        contactAdapter.copyContent(contactList);
        contactRecycler.setAdapter(contactAdapter);
    }

    static String text(Cursor c, String column) {
        // SQL NULL becomes an empty string, so callers can compare and concatenate without null
        // checks; PersonalChatActivity imports this helper too.
        String value = c.getString(c.getColumnIndex(column));
        return value == null ? "" : value;
    }
}
