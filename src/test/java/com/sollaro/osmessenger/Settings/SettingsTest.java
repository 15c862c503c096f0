/*
 * Tests the settings screens against the test server after a real login. It covers the profile
 * header, the rows that open each sub-screen, the lock dialogs, logout, password and phone
 * changes, the active session list and the profile picture. Results are checked both in the app's
 * stored state and by asking the server directly through post. Server-side changes to the password
 * and phone are set back at the end of their tests, so later logins and other tests meet the same
 * account data.
 */
package com.sollaro.osmessenger.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.LoginActivity;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
import com.sollaro.osmessenger.Activities.SettingsActivities.*;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.URL;
import java.nio.file.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends SettingsBase {

    private final SessionLoginSharedPref session = new SessionLoginSharedPref(app);

    /**
     * Throws NullPointerException when nothing was started, so a missing screen start fails the
     * test at this call.
     */
    private String opened() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private static String status(RecyclerView list, int row) {
        return ((TextView) list.getLayoutManager().findViewByPosition(row).findViewById(R.id.menu_status)).getText().toString();
    }

    /**
     * Clicks list entry `item` of the most recent dialog, then idles so the choice is saved and
     * the row's status is redrawn before it is read.
     */
    private static void pick(int item) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
    }

    /** Keeps the logged-in user but with the given access token. */
    private void useToken(String user, String token) {
        // Replaces the whole saved session. Only the user id and the token are sent in server
        // calls; the other fields take fixed values.
        session.createLoginSession(user, "X", "x", "1", "", token, true, "62");
    }

    /** "error" of the server's session list asked with this token. */
    private static String sessionsError(String user, String token) throws Exception {
        return post(Url.getActiveSessionList, "accountId", user, "clientId", "1767", "accessToken", token).getString("error");
    }

    private void waitToast(final String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void headerRowsAndBack() throws Exception {
        login("andi", "andi123");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("Andi Pratama", ((TextView) screen.findViewById(R.id.profileName)).getText().toString());
        assertEquals("andi@osmessenger.local", ((TextView) screen.findViewById(R.id.profileEmail)).getText().toString());
        // The profile picture is downloaded into the private external cache under the user id. The
        // wait ends once that file has exactly the length the server serves for the same id.
        final File cached = new File(ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(app), "OSmessenger/Media/" + ANDI);
        final byte[] served = read(new URL(Url.urlGetPersonalPicProfile + ANDI).openStream());
        waitFor(() -> cached.length() == served.length);
        RecyclerView general = screen.findViewById(R.id.menu_settings);
        Class<?>[] screens = {ChangePhotoProfileActivity.class, ChangePasswordActivity.class,
                ChangePhoneNumberActivity.class, NotificationSettingsActivity.class};
        Intent opened = null;
        // Rows 0 to 3 of the general list must open these four screens in order. The last intent
        // is kept so the notification screen can be built from it.
        for (int i = 0; i < screens.length; i++) {
            tapRow(general, i);
            opened = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
        }
        // Notifications hands over to the system's settings of this app
        assertTrue(Robolectric.buildActivity(NotificationSettingsActivity.class, opened).setup().get().isFinishing());
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.getAction());
        assertEquals(app.getPackageName(), opened.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        tapRow((RecyclerView) screen.findViewById(R.id.menu_settings_security), 0);
        assertEquals(ActiveSessionsActivity.class.getName(), opened());
        // Back from settings must start the home screen.
        screen.onBackPressed();
        assertEquals(MainCircleActivity.class.getName(), opened());
    }

    @Test
    public void lockDialogsSetTheLock() throws Exception {
        login("andi", "andi123");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        RecyclerView security = screen.findViewById(R.id.menu_settings_security);
        LockSharedPref lock = new LockSharedPref(app);
        // In the security list, row 1 holds the lock delay and row 2 the screen-off lock. In the
        // delay dialog, entry 2 gives 15 minutes and entry 0 disables; entry 1 of the screen-off
        // dialog enables it.
        assertEquals("Disable", status(security, 1));
        tapRow(security, 1);
        pick(2);
        assertEquals(15, lock.getLockTimeDuration());
        assertEquals("15 Minute", status(security, 1));
        tapRow(security, 1);
        pick(0);
        assertEquals(0, lock.getLockTimeDuration());
        assertEquals("Disable", status(security, 1));
        tapRow(security, 2);
        pick(1);
        assertTrue(lock.getScreenOffLock());
        assertEquals("Enable", status(security, 2));
    }

    @Test
    public void logoutWipesAndShowsLogin() throws Exception {
        login("andi", "andi123");
        LocalDBHandler db = new LocalDBHandler(app);
        db.setContacts("Budi", "1000000000000002", "x", "y", "z");
        db.setChatList("9", ANDI, "1000000000000002", "Budi", "", 0, "hi", "2024-01-01 10:00:00", 0, ANDI, 1, 0);
        new LockSharedPref(app).setLockTimeDurationSetting(10);
        String token = token();
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        screen.findViewById(R.id.btn_logout).performClick();
        waitFor(screen::isFinishing);
        assertFalse(session.checkLogin());
        assertEquals(0, db.getContacts().getCount());
        assertEquals(0, db.getChatList().getCount());
        assertEquals(0, new LockSharedPref(app).getLockTimeDuration());
        assertEquals(LoginActivity.class.getName(), opened());
        // The old token must now be refused by the server. This shows the logout reached the
        // server, as well as wiping contacts, chats and the lock setting on the device.
        assertEquals("true", sessionsError(ANDI, token));
        // a refused logout keeps the user in
        login("andi", "andi123");
        // A token the server does not know makes the logout call fail, so the local session must
        // survive.
        useToken(ANDI, "stale");
        screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        screen.findViewById(R.id.btn_logout).performClick();
        waitToast("Cannot Logout, Please try again");
        assertTrue(session.checkLogin());
    }

    /** Fills the three fields of a new password screen and presses the check item. */
    private ChangePasswordActivity changePassword(String old, String pass, String repeat) {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.new_password)).setText(pass);
        ((EditText) screen.findViewById(R.id.new_password_repeat)).setText(repeat);
        // The check item is delivered straight to onOptionsItemSelected as a RoboMenuItem with its
        // id, so no menu needs to be inflated or shown.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.item_change_mark));
        return screen;
    }

    @Test
    public void changePassword() throws Exception {
        login("citra", "citra123");
        // An empty old password and a whitespace-only new one both get the field error. The repeat
        // field gets none at this stage.
        ChangePasswordActivity screen = changePassword("", " ", "x");
        assertEquals(app.getString(R.string.password_error_text), ((EditText) screen.findViewById(R.id.old_password)).getError());
        assertEquals(app.getString(R.string.password_error_text), ((EditText) screen.findViewById(R.id.new_password)).getError());
        assertEquals(null, ((EditText) screen.findViewById(R.id.new_password_repeat)).getError());
        // " abc12 " holds 7 characters with its spaces but only 5 without them. The too-short
        // toast therefore shows that the length rule applies to the trimmed value.
        changePassword("citra123", " abc12 ", " abc12 ");
        assertEquals("New Password must have at least 6 character", ShadowToast.getTextOfLatestToast());
        changePassword("citra123", "citra456", "citra457");
        assertEquals("New password not same", ShadowToast.getTextOfLatestToast());
        changePassword("wrong1", "citra456", "citra456");
        waitToast("current password not match");
        String token = token();
        // With a token the server does not know, the change is refused and the app shows its
        // no-access toast. The saved good token is then put back.
        useToken(CITRA, "stale");
        changePassword("citra123", "citra456", "citra456");
        waitToast("not have access to server");
        useToken(CITRA, token);
        waitFor(changePassword("citra123", "citra456", "citra456")::isFinishing);
        // Setting the password back to the original with the same token keeps later logins
        // working, and the "false" error confirms the app's change took effect.
        assertEquals("false", post(Url.changePersonalPassword, "accountId", CITRA, "currentPass", "citra456",
                "newPass", "citra123", "clientId", "1767", "accessToken", token).getString("error"));
    }

    @Test
    public void activeSessions() throws Exception {
        login("citra", "citra123");
        String token = token();
        // Ending all sessions except the current one first leaves exactly the two logins made next
        // as other sessions.
        post(Url.setTerminateAllSession, "accountId", CITRA, "clientId", "1767", "accessToken", token);
        String other1 = loginElsewhere("citra", "citra123", "tablet"), other2 = loginElsewhere("citra", "citra123", "laptop");
        useToken(CITRA, "stale");
        ActiveSessionsActivity screen = Robolectric.buildActivity(ActiveSessionsActivity.class).setup().get();
        final View retry = screen.findViewById(R.id.retryGetSession);
        // With a refused token, the list load shows the retry view and leaves no progress dialog
        // showing. A retry must show at least one more toast.
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        final int toasts = ShadowToast.shownToastCount();
        retry.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        useToken(CITRA, token);
        screen = Robolectric.buildActivity(ActiveSessionsActivity.class).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerViewActiveSessions);
        // The current session is shown outside the list, so the two other logins make the list
        // count 2.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(((TextView) screen.findViewById(R.id.active_session_device_name_current)).length() > 0);
        tapRow(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        screen.findViewById(R.id.terminateAllSession).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        for (String t : new String[]{other1, other2}) {
            assertEquals("true", sessionsError(CITRA, t));
        }
        assertEquals("false", sessionsError(CITRA, token));
    }

    @Test
    public void changePhoneNumber() throws Exception {
        login("citra", "citra123");
        ChangePhoneNumberActivity screen = Robolectric.buildActivity(ChangePhoneNumberActivity.class).setup().get();
        EditText phone = screen.findViewById(R.id.change_phone_number);
        // The field starts with the phone saved at login. After the save, the server's number is
        // set back with the same token.
        assertEquals("6281234567003", phone.getText().toString());
        phone.setText("6281299990003");
        screen.findViewById(R.id.btn_save_phone).performClick();
        waitFor(screen::isFinishing);
        assertEquals("6281299990003", session.getUserDetails().get(SessionLoginSharedPref.KEY_PHONE));
        assertEquals("false", post(Url.changePhoneNumber, "accountId", CITRA, "phone", "6281234567003",
                "clientId", "1767", "accessToken", token()).getString("error"));
    }

    @Test
    public void changePhoto() throws Exception {
        login("citra", "citra123");
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/data/pictures/default-user.png"));
        // A copy of the server's default picture in the app cache acts as the picked file. It is
        // returned as the result of the GET_CONTENT chooser that the pick button starts for a
        // result.
        File picked = Files.write(new File(app.getCacheDir(), "picked.png").toPath(), png).toFile();
        ChangePhotoProfileActivity screen = Robolectric.buildActivity(ChangePhotoProfileActivity.class).setup().get();
        screen.findViewById(R.id.change_photo_pick).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(screen::isFinishing);
        // The picked bytes must arrive unchanged both in the local media cache and on the server.
        assertArrayEquals(png, Files.readAllBytes(new File(ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(app), "OSmessenger/Media/" + CITRA).toPath()));
        assertArrayEquals(png, read(new URL(Url.urlGetPersonalPicProfile + CITRA).openStream()));
    }
}
