/*
 * Opens GroupProfileActivity for a group made fresh on the test server by newGroup and drives it
 * as an admin (andi) or a plain member (budi). It exercises the member list, long-press options,
 * overflow menu and the screens the profile opens. Each test checks the screen and then asks the
 * server, through serverGroup and memberType, whether the change took. open must follow login and
 * newGroup because it waits for member rows loaded from the server. The controller is kept so a
 * test can cycle the profile's lifecycle after a child screen finishes and watch it reload.
 */
package com.sollaro.osmessenger.Groups;

import static com.sollaro.osmessenger.TestServer.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.Activities.ProfilesActivities.AddNewMemberActivity;
import com.sollaro.osmessenger.Activities.ProfilesActivities.GroupProfileActivity;
import com.sollaro.osmessenger.Activities.ProfilesActivities.GroupProfileEdit;
import com.sollaro.osmessenger.Activities.ProfilesActivities.PersonalProfileActivity;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.SinchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** GroupProfileActivity and the screens it opens, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class GroupProfileTest extends GroupsBase {
    /**
     * Kept so tests can call pause().stop().restart() after a child screen finishes, making the
     * profile load the group again.
     */
    ActivityController<GroupProfileActivity> controller;
    GroupProfileActivity profile;
    RecyclerView members;

    void open(String groupId, String name) throws Exception {
        // The picture extra is a server path built from the group id, such as
        // "api/group/picture/<id>/".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupProfileActivity.class)
                .putExtra("groupId", groupId).putExtra("groupName", name)
                .putExtra("groupProfilePic", "api/group/picture/" + groupId + "/");
        controller = Robolectric.buildActivity(GroupProfileActivity.class, intent).setup();
        profile = controller.get();
        members = profile.findViewById(R.id.recycelerViewGroupMemberEditGroup);
        // Members arrive asynchronously, so open returns only once at least one row is in the
        // adapter, and the helpers below can rely on a populated list.
        waitFor(() -> members.getAdapter().getItemCount() > 0);
    }

    /** Long-presses a member's row and picks an item of the "Option" menu. */
    void option(String member, int itemId) throws Exception {
        row(members, member).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The long press is expected to show a platform AlertDialog whose list adapter holds
        // MenuItems. Items are matched by id and clicked by position.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItem(i)).getItemId() == itemId) shadowOf(menu).clickOnItem(i);
        }
        // A second idle runs what the chosen item posted; answers from the server still need
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean adminMark(String member) throws Exception {
        // Admin status is read only from the contact_icon_admin view being VISIBLE, so GONE and
        // INVISIBLE both count as not admin.
        return row(members, member).findViewById(R.id.contact_icon_admin).getVisibility() == View.VISIBLE;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    Menu openOverflow() {
        Toolbar toolbar = profile.findViewById(R.id.toolbar);
        // The returned menu is the toolbar's own, so isVisible reports what the activity set up
        // for the logged-in user.
        toolbar.showOverflowMenu();
        shadowOf(Looper.getMainLooper()).idle();
        return toolbar.getMenu();
    }

    @Test
    public void showsMembersWithAdminMarkAndOpensAMembersProfile() throws Exception {
        login("andi", "andi123");
        // andi creates the group with BUDI and CITRA, which is why the count reads "3 Member" and
        // only andi carries the admin mark.
        open(newGroup("Tim Charlie", BUDI, CITRA), "Tim Charlie");
        assertEquals("Tim Charlie", text(profile, R.id.profileGroupName));
        assertEquals("3 Member", text(profile, R.id.profileGroupCountMember));
        assertTrue(adminMark("Andi Pratama"));
        assertFalse(adminMark("Budi Santoso"));

        row(members, "Budi Santoso").performClick();
        Intent toPerson = shadowOf(profile).getNextStartedActivity();
        assertEquals(PersonalProfileActivity.class.getName(), toPerson.getComponent().getClassName());
        assertEquals(BUDI, toPerson.getStringExtra("target_user_id"));

        // The service is built and its binder is handed to Robolectric's bindService stub, so the
        // profile's bindService for SinchService gets this binder. The client is started as ANDI
        // before the profile opens.
        SinchService service = Robolectric.buildService(SinchService.class).create().get();
        SinchService.SinchServiceInterface sinch = (SinchService.SinchServiceInterface) service.onBind(null);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), SinchService.class), sinch);
        sinch.startClient(ANDI);
        PersonalProfileActivity person = Robolectric.buildActivity(PersonalProfileActivity.class, toPerson).setup().get();
        assertEquals("Budi Santoso", text(person, R.id.personal_profile_name));
        // Idling delivers the posted service connection callback before the call button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        person.findViewById(R.id.btn_personal_profile_call).performClick();
        assertEquals("Calling Budi Santoso", ShadowToast.getTextOfLatestToast());
        person.findViewById(R.id.btn_personal_profile_chat).performClick();
        Intent toChat = shadowOf(person).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), toChat.getComponent().getClassName());
        assertEquals(BUDI, toChat.getStringExtra("recipient_id"));
    }

    @Test
    public void adminAddsAContactStoredBySelectMemberScreen() throws Exception {
        login("andi", "andi123");
        // The sync stores BUDI and CITRA as local contacts, which are the pool the add-member
        // screen picks from.
        syncedContacts();
        String groupId = newGroup("Tim Delta", BUDI);
        open(groupId, "Tim Delta");
        shadowOf(profile).clickMenuItem(R.id.action_add_member_group);
        Intent toAdd = shadowOf(profile).getNextStartedActivity();
        assertEquals(AddNewMemberActivity.class.getName(), toAdd.getComponent().getClassName());

        AddNewMemberActivity add = Robolectric.buildActivity(AddNewMemberActivity.class, toAdd).setup().get();
        RecyclerView candidates = add.findViewById(R.id.set_non_member_recyclerview);
        tap(candidates, "Citra Lestari");
        // BUDI is already a member, so only CITRA is left as a candidate: one item.
        assertEquals(1, candidates.getAdapter().getItemCount());
        ActionBarContextView mode = find(add.getWindow().getDecorView(), ActionBarContextView.class);
        assertEquals("1 selected", mode.getTitle().toString());
        find(mode, ActionMenuItemView.class).performClick();
        waitFor(add::isFinishing);
        // A member added this way gets the regular type "0".
        assertEquals("0", memberType(serverGroup(groupId), CITRA));
        // Restarting makes the profile load again, and the list grows to 3 rows: andi, budi and
        // citra.
        controller.pause().stop().restart();
        waitFor(() -> members.getAdapter().getItemCount() == 3);
    }

    @Test
    public void promotesAndDemotesOnlyWhereTheTypeAllows() throws Exception {
        login("andi", "andi123");
        String groupId = newGroup("Tim Echo", BUDI);
        open(groupId, "Tim Echo");

        option("Budi Santoso", R.id.action_set_member_to_admin);
        waitFor(() -> adminMark("Budi Santoso"));
        // The server now has BUDI as type "1", admin. Asking again only brings the toast below.
        assertEquals("1", memberType(serverGroup(groupId), BUDI));
        option("Budi Santoso", R.id.action_set_member_to_admin);
        assertEquals("This member already set as admin", ShadowToast.getTextOfLatestToast());

        // The demotion mirrors the promotion: the server type goes back to "0", and a repeat only
        // brings a toast.
        option("Budi Santoso", R.id.action_set_admin_to_member);
        waitFor(() -> !adminMark("Budi Santoso"));
        assertEquals("0", memberType(serverGroup(groupId), BUDI));
        option("Budi Santoso", R.id.action_set_admin_to_member);
        assertEquals("This member already set as regular member", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void removesAMemberButNotYourself() throws Exception {
        login("andi", "andi123");
        String groupId = newGroup("Tim Foxtrot", BUDI, CITRA);
        open(groupId, "Tim Foxtrot");

        // Removing yourself is refused with a toast, and the server still lists ANDI as admin "1".
        option("Andi Pratama", R.id.action_remove_member_group);
        assertEquals("Please use leave 'group menu' if you want to leave this group", ShadowToast.getTextOfLatestToast());
        assertEquals("1", memberType(serverGroup(groupId), ANDI));

        option("Citra Lestari", R.id.action_remove_member_group);
        waitFor(() -> members.getAdapter().getItemCount() == 2);
        // memberType gives null once the account is no longer in groupMember.
        assertNull(memberType(serverGroup(groupId), CITRA));
    }

    @Test
    public void adminSetsTheBurnTime() throws Exception {
        login("andi", "andi123");
        String groupId = newGroup("Tim Golf", BUDI);
        open(groupId, "Tim Golf");
        Menu menu = openOverflow();
        // As the creating admin, andi sees both the burn and the add-member items.
        assertTrue(menu.findItem(R.id.action_set_to_burn_group).isVisible());
        assertTrue(menu.findItem(R.id.action_add_member_group).isVisible());

        // Choice 1 turns burning on with burnTime "30" on the server, and choice 0 turns it off
        // again with "0".
        pickBurn(1);
        waitFor(() -> "Burn message on".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("30", serverGroup(groupId).getString("burnTime"));
        pickBurn(0);
        waitFor(() -> "Burn message off".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", serverGroup(groupId).getString("burnTime"));
    }

    void pickBurn(int which) {
        // clickMenuItem invokes the item directly, with no overflow menu needed.
        shadowOf(profile).clickMenuItem(R.id.action_set_to_burn_group);
        shadowOf(Looper.getMainLooper()).idle();
        // The burn choice comes up as an AppCompat dialog, not a platform AlertDialog, so it is
        // fetched with ShadowDialog rather than ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Passing a null view is enough: position and id are both the chosen index.
        dialog.getListView().performItemClick(null, which, which);
    }

    @Test
    public void adminRenamesTheGroup() throws Exception {
        login("andi", "andi123");
        String groupId = newGroup("Tim Hotel", BUDI);
        open(groupId, "Tim Hotel");
        shadowOf(profile).clickMenuItem(R.id.action_to_edit_group);
        Intent toEdit = shadowOf(profile).getNextStartedActivity();
        assertEquals(GroupProfileEdit.class.getName(), toEdit.getComponent().getClassName());

        GroupProfileEdit edit = Robolectric.buildActivity(GroupProfileEdit.class, toEdit).setup().get();
        EditText name = edit.findViewById(R.id.edit_group_name);
        assertEquals("Tim Hotel", name.getText().toString());
        name.setText("Tim India");
        edit.findViewById(R.id.btn_save_group).performClick();
        waitFor(edit::isFinishing);
        assertEquals("Tim India", serverGroup(groupId).getString("groupName"));
        // The rename also reaches the local chat list, whose only row was written by newGroup.
        Cursor chats = new LocalDBHandler(edit).getChatList();
        assertTrue(chats.moveToNext());
        assertEquals("Tim India", chats.getString(chats.getColumnIndex("recipient_name")));

        controller.pause().stop().restart();
        waitFor(() -> "Tim India".equals(text(profile, R.id.profileGroupName)));
    }

    @Test
    public void memberSeesNoAdminItemsAndLeaves() throws Exception {
        // newGroup posts with its own fresh token for andi, independent of the session, so it can
        // run before budi logs in.
        String groupId = newGroup("Tim Juliet", BUDI);
        login("budi", "budi123");
        open(groupId, "Tim Juliet");
        Menu menu = openOverflow();
        assertFalse(menu.findItem(R.id.action_add_member_group).isVisible());
        assertFalse(menu.findItem(R.id.action_to_edit_group).isVisible());
        assertFalse(menu.findItem(R.id.action_set_to_burn_group).isVisible());
        assertTrue(menu.findItem(R.id.action_out_member_group).isVisible());
        // A regular member's long press opens no options dialog at all.
        row(members, "Andi Pratama").performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(profile).clickMenuItem(R.id.action_out_member_group);
        waitFor(started(profile));
        Intent home = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // MainActivity starts as a new task that clears the old one, so back cannot return to the
        // group just left.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // Leaving removes the local chat list row, and the server no longer lists BUDI.
        assertEquals(0, new LocalDBHandler(profile).getChatList().getCount());
        assertNull(memberType(serverGroup(groupId), BUDI));
    }
}
