package com.sollaro.osmessenger;

import android.content.Intent;

import com.sollaro.osmessenger.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The launcher that the manifest names starts and shows its screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityStartsAndShowsLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(screen.findViewById(R.id.btn_login).isShown());
        assertTrue(screen.findViewById(R.id.login_username).isShown());
    }
}
