/*
 * Drives the login screen against the test server. A good login stores the session, user details
 * and privileges, starts the home screen and starts the call client under the user id. A wrong
 * password leaves the server's message on screen and stores nothing. An already saved session
 * skips the form entirely.
 */
package com.sollaro.osmessenger.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.sollaro.osmessenger.Activities.LoginActivity;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.SinchService;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SettingsBase {

    @Test
    public void loginGoesHomeWithSessionAndCallClient() throws Exception {
        // The binder is registered before the login screen is built, so any bindService the app
        // makes for SinchService receives this same instance, which is checked at the end.
        SinchService.SinchServiceInterface sinch = bindSinch();
        final LoginActivity screen = typeLogin("andi", "andi123");
        waitFor(() -> screen.isFinishing());
        SessionLoginSharedPref session = new SessionLoginSharedPref(app);
        assertTrue(session.checkLogin());
        assertEquals(ANDI, session.getUserDetails().get("user_id"));
        assertEquals("Andi Pratama", session.getUserDetails().get("nama"));
        assertTrue(new JSONObject(session.getPrivilage()).getBoolean("screenshot"));
        assertEquals(MainCircleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity()); // the app's own version: no update offered
        // Runs the main looper's queued work before the call client's state is checked.
        idle();
        assertTrue(sinch.isStarted());
        assertEquals(ANDI, sinch.getUserName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        final LoginActivity screen = typeLogin("andi", "nope");
        final TextView message = screen.findViewById(R.id.login_message);
        waitFor(() -> message.getText().length() > 0);
        assertEquals("Wrong username or password", message.getText().toString());
        assertFalse(new SessionLoginSharedPref(app).checkLogin());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void loggedInGoesStraightHome() {
        new SessionLoginSharedPref(app).createLoginSession(ANDI, "Andi", "a@b", "1", "", "t", true, "62");
        // With a session already saved, create alone is enough: the screen finishes and the home
        // screen is queued, without the form being used.
        assertTrue(Robolectric.buildActivity(LoginActivity.class).create().get().isFinishing());
        assertEquals(MainCircleActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
