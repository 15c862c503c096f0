/*
 * Checks two app-wide rules. First, the package's launch intent names the login screen, which
 * comes up with its username field and login button shown. Second, the chats screen sets
 * FLAG_SECURE on its window when the stored privilege JSON has screenshot false, and leaves it
 * clear when screenshot is true. Each privilege setting is stored before a fresh MainActivity is
 * built.
 */
package com.sollaro.osmessenger;

import android.content.Intent;

import android.view.WindowManager;

import com.sollaro.osmessenger.Activities.LoginActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher that the manifest names starts and shows its screen; screens follow the screenshot privilege. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityStartsAndShowsLoginScreen() {
        // The launch intent is resolved through the package manager from the manifest, so a
        // changed launcher entry fails here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(screen.findViewById(R.id.btn_login).isShown());
        assertTrue(screen.findViewById(R.id.login_username).isShown());
    }

    @Test
    public void screensKeepScreenshotsOutWhenThePrivilegeSaysSo() {
        SessionLoginSharedPref session = new SessionLoginSharedPref(RuntimeEnvironment.getApplication());
        session.createLoginSession("1000000000000003", "citra", "c@x", "", "", "token", true, "");
        session.updatePrivilage("{\"screenshot\":false}");
        MainActivity chats = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flag is tested with a bitmask because the window carries other flags too.
        assertTrue((chats.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        session.updatePrivilage("{\"screenshot\":true}");
        // A second activity is built so the new privilege is read at creation.
        chats = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, chats.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }
}
