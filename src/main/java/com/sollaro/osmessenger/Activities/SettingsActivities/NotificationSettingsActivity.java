/*
 * Has no screen of its own: it opens the system notification settings for this app's package, also
 * sending the package and uid under the older extra names. It then finishes at once, so going back
 * from the system screen skips it.
 */
package com.sollaro.osmessenger.Activities.SettingsActivities;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.sollaro.osmessenger.Utilities.CustomBaseActivity;

/**
 * Opens the system's notification settings of this app and closes itself.
 */
public class NotificationSettingsActivity extends CustomBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        // the extras that Android 5 to 7 read
        intent.putExtra("app_package", getPackageName());
        intent.putExtra("app_uid", getApplicationInfo().uid);
        startActivity(intent);
        finish();
    }
}
