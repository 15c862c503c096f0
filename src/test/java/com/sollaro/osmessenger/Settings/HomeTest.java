/*
 * Checks that every entry of the home screen starts the screen it names, after a real login
 * through the login screen. Each table row pairs a view id with the expected activity class and
 * the TITLE_ACTIVITY extra. The extra is null for entries that send none, and assertEquals then
 * demands that no extra is set.
 */
package com.sollaro.osmessenger.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sollaro.osmessenger.Activities.Ktp.KtpAdvance;
import com.sollaro.osmessenger.Activities.Ktp.KtpSearchNik;
import com.sollaro.osmessenger.Activities.Lbs.LbsActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
import com.sollaro.osmessenger.Activities.SelectMemberGroupActivity;
import com.sollaro.osmessenger.Activities.SettingsActivities.SettingsActivity;
import com.sollaro.osmessenger.Activities.imei.SearchImei;
import com.sollaro.osmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends SettingsBase {

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        login("andi", "andi123");
        MainCircleActivity home = Robolectric.buildActivity(MainCircleActivity.class).setup().get();
        Object[][] entries = {
                {R.id.home_chats, MainActivity.class, null},
                {R.id.home_new_group, SelectMemberGroupActivity.class, null},
                {R.id.home_ktp_search, KtpSearchNik.class, "BASIC"},
                {R.id.home_ktp_advance, KtpAdvance.class, "ADVANCE"},
                {R.id.home_imei, SearchImei.class, "IMEI"},
                {R.id.home_lbs, LbsActivity.class, "LBS"},
                {R.id.home_settings, SettingsActivity.class, null}};
        // Each click must leave its intent as the next started activity. The target is then built
        // from that very intent, and the queue is drained afterwards. Without the drain, a screen
        // started by the previous target would be read as the next row's intent and fail the class
        // check.
        for (Object[] e : entries) {
            home.findViewById((Integer) e[0]).performClick();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), opened.getComponent().getClassName());
            assertEquals(e[2], opened.getStringExtra("TITLE_ACTIVITY"));
            // the screen starts from that intent as Android would start it
            Robolectric.buildActivity(((Class<?>) e[1]).asSubclass(android.app.Activity.class), opened).setup();
            while (shadowOf(app).getNextStartedActivity() != null) ;
        }
    }
}
