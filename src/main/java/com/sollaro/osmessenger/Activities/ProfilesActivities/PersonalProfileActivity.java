/*
 * Shows the profile of the user named in the launching intent: the name comes straight from the
 * extras, and the picture loads from the profile-picture URL plus the user id. The chat button
 * opens PersonalChatActivity for that user, passes it the same picture URL and closes this screen.
 * The call button asks the service interface from CustomBaseActivity to place a call and reports
 * the outcome with a toast.
 */
package com.sollaro.osmessenger.Activities.ProfilesActivities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.SinchService;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;

import java.util.Objects;

/**
 * Another user's name and picture (extras target_user_id, calle_name), with a chat and a call
 * button.
 */
public class PersonalProfileActivity extends CustomBaseActivity {
    private String targetUserId, name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetUserId = extras.getString("target_user_id");
            name = extras.getString("calle_name");
        }
        ((TextView) findViewById(R.id.personal_profile_name)).setText(name);
        CircleImageView picture = findViewById(R.id.personal_profile_pic);
        // The picture URL is the fixed prefix with the user id appended, e.g. prefix + "42"; the
        // chat screen below receives the same string.
        picture.setImageUrl(Url.urlGetPersonalPicProfile + targetUserId, AppController.getInstance().getImageLoader());

        Button chat = findViewById(R.id.btn_personal_profile_chat);
        chat.setOnClickListener(v -> {
            Intent intent = new Intent(this, PersonalChatActivity.class);
            intent.putExtra("recipient_id", targetUserId);
            intent.putExtra("recipient_name", name);
            intent.putExtra("profil_pic", Url.urlGetPersonalPicProfile + targetUserId);
            intent.putExtra("fromContact", true);
            intent.putExtra("chatListID", "");
            startActivity(intent);
            // Finishing here means leaving the chat goes back past this profile to whatever opened
            // it.
            finish();
        });

        Button call = findViewById(R.id.btn_personal_profile_call);
        call.setOnClickListener(v -> {
            SinchService.SinchServiceInterface sinch = getSinchServiceInterface();
            // the calling client must be started (callUser needs it)
            if (sinch == null || !sinch.isStarted() || sinch.callUser(targetUserId) == null) {
                // The || checks short-circuit in order, so callUser runs only when the interface
                // exists and is started; a null call from it also shows this toast.
                Toast.makeText(this, R.string.call_not_ready, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.calling, name), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
