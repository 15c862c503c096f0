/*
 * Shows one incoming Sinch call and lets the user answer or decline it. The call is looked up by
 * the id in the Intent through the bound Sinch service, so the caller's name and the state appear
 * only once onServiceConnected runs. showState is the single place that decides what the screen
 * shows, and it closes the screen when the call cannot be found or has ended. The caller's name
 * comes from the local contacts table, where names are stored encrypted.
 */
package com.sollaro.osmessenger.Activities.CallVoiceIP;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallState;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.SinchService;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;

/** The incoming call (extra SinchService.CALL_ID): shows the caller; Answer takes the call, End hangs up. */
public class IncomingCallActivity extends CustomBaseActivity {

    /**
     * The Sinch call id from the launching Intent; every lookup of the call goes through it.
     */
    private String callId;
    private TextView remoteUser;
    private TextView callState;
    private Button answerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incoming_call);
        callId = getIntent().getStringExtra(SinchService.CALL_ID);
        remoteUser = findViewById(R.id.remoteUser);
        callState = findViewById(R.id.callState);
        answerButton = findViewById(R.id.answerButton);
        answerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call call = getCall();
                if (call != null) {
                    call.answer();
                }
                // Runs even when no call was found, and the null then closes the screen.
                showState(call);
            }
        });
        findViewById(R.id.declineButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Call call = getCall();
                if (call != null) {
                    call.hangup();
                }
                finish();
            }
        });
    }

    @Override
    protected void onServiceConnected() {
        // Called once the Sinch service is bound, which is the first moment the call can be looked
        // up.
        Call call = getCall();
        if (call != null) {
            remoteUser.setText(callerName(call.getRemoteUserId()));
        }
        showState(call);
    }

    private Call getCall() {
        // Before the service is bound this returns null, and showState treats that the same as a
        // call that is gone.
        return getSinchServiceInterface() == null ? null : getSinchServiceInterface().getCall(callId);
    }

    /** A call that is gone or has ended closes the screen. */
    private void showState(Call call) {
        if (call == null || call.getState() == CallState.ENDED) {
            finish();
        } else if (call.getState() == CallState.ESTABLISHED) {
            callState.setText(R.string.call_connected);
            // Once the call is connected the Answer button is hidden, so it cannot be pressed a
            // second time.
            answerButton.setVisibility(View.GONE);
        } else {
            callState.setText(R.string.call_incoming);
        }
    }

    /** The caller's name from the synced contacts, else the user id. */
    private String callerName(String userId) {
        LocalDBHandler db = new LocalDBHandler(this);
        try {
            db.open();
            Cursor c = db.getOneContacts(userId);
            String name = c != null && c.getCount() > 0 ? c.getString(c.getColumnIndex("name")) : null;
            if (c != null) c.close();
            // Contact names are stored AES-encrypted, so a found name is decrypted before it is
            // shown.
            return name == null ? userId : new AESHelper("AES_KEY_16BYTES_", "AES_IV_16BYTES__").decryptAES(name);
        } catch (Exception e) {
            return userId;
        } finally {
            // The handler is closed on every path, including when the lookup fails.
            db.close();
        }
    }
}
