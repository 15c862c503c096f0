/*
 * Builds the home screen by inflating its layout, installing the toolbar as the action bar titled
 * with the app name, and giving each of seven views a click handler that starts one activity. The
 * entry helper wraps each view's screen class and optional title in an anonymous listener, so
 * every tap builds a fresh explicit intent; chats, new group and settings are passed a null title.
 */
package com.sollaro.osmessenger.Activities.MenuActivities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.sollaro.osmessenger.Activities.Ktp.KtpAdvance;
import com.sollaro.osmessenger.Activities.Ktp.KtpSearchNik;
import com.sollaro.osmessenger.Activities.Lbs.LbsActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Activities.SelectMemberGroupActivity;
import com.sollaro.osmessenger.Activities.SettingsActivities.SettingsActivity;
import com.sollaro.osmessenger.Activities.imei.SearchImei;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;

/**
 * The home screen: one entry per part of the app, each opening its screen with the
 * TITLE_ACTIVITY extra that the screen reads.
 */
public class MainCircleActivity extends CustomBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_circle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.app_name);

        // These calls must follow setContentView, since entry looks each id up in the inflated
        // layout and an id missing there would make findViewById return null and the listener call
        // throw.
        entry(R.id.home_chats, MainActivity.class, null);
        entry(R.id.home_new_group, SelectMemberGroupActivity.class, null);
        entry(R.id.home_ktp_search, KtpSearchNik.class, "BASIC");
        entry(R.id.home_ktp_advance, KtpAdvance.class, "ADVANCE");
        entry(R.id.home_imei, SearchImei.class, "IMEI");
        entry(R.id.home_lbs, LbsActivity.class, "LBS");
        entry(R.id.home_settings, SettingsActivity.class, null);
    }

    private void entry(int viewId, final Class<?> screen, final String title) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainCircleActivity.this, screen);
                // With a null title no extra is added, so the opened screen reading TITLE_ACTIVITY
                // gets null rather than an empty string.
                if (title != null) {
                    intent.putExtra("TITLE_ACTIVITY", title);
                }
                startActivity(intent);
            }
        });
    }
}
