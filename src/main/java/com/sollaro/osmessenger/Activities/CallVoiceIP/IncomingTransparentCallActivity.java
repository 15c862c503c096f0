/*
 * Relays a call push to the Sinch service once that service is bound, then closes without showing
 * anything of its own.
 */
package com.sollaro.osmessenger.Activities.CallVoiceIP;

import android.os.Bundle;

import com.sollaro.osmessenger.Utilities.CustomBaseActivity;

/**
 * Opened from the call notification (app in the background): hands the call push ("CALLINGSINCH")
 * to SinchService, which then opens IncomingCallActivity, and closes at once.
 */
public class IncomingTransparentCallActivity extends CustomBaseActivity {

    private NotificationCallVo callVo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callVo = (NotificationCallVo) getIntent().getSerializableExtra("CALLINGSINCH");
        // When there is no payload nothing can be relayed, so the screen closes at once.
        if (callVo == null || callVo.getData() == null) {
            finish();
        }
    }

    @Override
    protected void onServiceConnected() {
        // The payload is handed over only when the service is bound and the data map is present.
        if (getSinchServiceInterface() != null && callVo != null && callVo.getData() != null) {
            getSinchServiceInterface().relayRemotePushNotificationPayload(callVo.getData());
        }
        // The screen always closes here, whether or not anything was relayed.
        finish();
    }
}
