/*
 * Covers group creation end to end. It syncs contacts in SelectMemberGroupActivity, checks they
 * are stored encrypted and filtered by search, and selects two in action mode. It then names the
 * group in CreateGroupActivity and checks the GroupChatActivity intent, the server's member types
 * and the local chat list row. The second test checks the contacts permission request and the
 * toast shown when it is denied.
 */
package com.sollaro.osmessenger.Groups;

import static com.sollaro.osmessenger.TestServer.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.CreateGroupActivity;
import com.sollaro.osmessenger.Activities.GroupChatActivity;
import com.sollaro.osmessenger.Activities.SelectMemberGroupActivity;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.AESHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** New group: pick synced contacts in SelectMemberGroupActivity, name the group in CreateGroupActivity. */
@RunWith(RobolectricTestRunner.class)
public class NewGroupTest extends GroupsBase {

    @Test
    public void picksSyncedContactsAndCreatesTheGroup() throws Exception {
        login("andi", "andi123");
        SelectMemberGroupActivity select = syncedContacts();
        RecyclerView list = select.findViewById(R.id.set_member_recyclerview);

        // stored encrypted with the team's contacts key
        Cursor c = new LocalDBHandler(select).getContacts();
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            // Each stored name is decrypted with the fixed contacts key and IV, and getContacts
            // gives them in the order shown in the expected list.
            names.add(new AESHelper("AES_KEY_16BYTES_", "AES_IV_16BYTES__").decryptAES(c.getString(c.getColumnIndex("name"))));
        }
        assertEquals("[Budi Santoso, Citra Lestari]", names.toString());

        SearchView search = select.findViewById(R.id.search_bar_member);
        // "cit" narrows the list to one row, and clearing the query brings back both. Neither
        // query is submitted.
        search.setQuery("cit", false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        tap(list, "Budi Santoso");
        tap(list, "Citra Lestari");
        ActionBarContextView mode = find(select.getWindow().getDecorView(), ActionBarContextView.class);
        // The taps switch the list into action mode, whose title counts the selection.
        assertEquals("2 selected", mode.getTitle().toString());
        ActionMenuItemView next = find(mode, ActionMenuItemView.class);
        assertEquals(R.id.item_set_member, next.getItemData().getItemId());
        next.performClick();

        Intent toCreate = shadowOf(select).getNextStartedActivity();
        assertEquals(CreateGroupActivity.class.getName(), toCreate.getComponent().getClassName());
        // The ids come out in reverse tap order, each followed by "|": CITRA first, although it
        // was tapped second.
        assertEquals(CITRA + "|" + BUDI + "|", toCreate.getStringExtra("setGroupMemberID"));

        CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class, toCreate).setup().get();
        RecyclerView picked = create.findViewById(R.id.create_group_member_recyclerview);
        // Waits until the picked members are bound before counting them.
        row(picked, "Budi Santoso");
        assertEquals(2, picked.getAdapter().getItemCount());
        ((EditText) create.findViewById(R.id.create_group_name)).setText("Tim Bravo");
        create.findViewById(R.id.btn_create_group).performClick();
        waitFor(started(create));

        Intent toChat = shadowOf(create).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals("Tim Bravo", toChat.getStringExtra("recipient_name"));
        String groupId = toChat.getStringExtra("recipient_id");
        JSONObject server = serverGroup(groupId);
        assertEquals("Tim Bravo", server.getString("groupName"));
        // The creator is admin "1", and both picked members are regular "0".
        assertEquals("1", memberType(server, ANDI));
        assertEquals("0", memberType(server, BUDI));
        assertEquals("0", memberType(server, CITRA));
        Cursor chats = new LocalDBHandler(create).getChatList();
        assertTrue(chats.moveToNext());
        assertEquals(groupId, chats.getString(chats.getColumnIndex("recipient_id")));
        // is_group 1 marks the new row as a group chat.
        assertEquals(1, chats.getInt(chats.getColumnIndex("is_group")));
        assertTrue(create.isFinishing());
    }

    @Test
    public void asksForTheContactsPermissionAndSaysWhenDenied() throws Exception {
        login("andi", "andi123");
        SelectMemberGroupActivity select = Robolectric.buildActivity(SelectMemberGroupActivity.class, new Intent()).setup().get();
        // Request code 120 is the one fed back to onRequestPermissionsResult below.
        assertEquals(120, shadowOf(select).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(select).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_CONTACTS, asked[0]);

        // -1 is PackageManager.PERMISSION_DENIED, so this simulates the user refusing.
        select.onRequestPermissionsResult(120, asked, new int[]{-1});
        assertEquals("permission to read contacts denied", ShadowToast.getTextOfLatestToast());
    }
}
