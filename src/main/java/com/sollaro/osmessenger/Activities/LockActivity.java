/*
 * Shows the lock layout and starts fingerprint authentication through LockFingerPrintHandler only
 * on API 23 or later, and only when the device reports fingerprint hardware and at least one
 * enrolled finger. Otherwise, or when the fingerprint calls throw SecurityException for a missing
 * permission, it shows the no-fingerprint message and stays open with no way past it.
 */
package com.sollaro.osmessenger.Activities;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.LockFingerPrintHandler;

/**
 * The lock screen that LockUtil shows. A recognised fingerprint clears the lock and closes it
 * (LockFingerPrintHandler); Back leaves the app with the lock still set. It is not a
 * CustomBaseActivity, so that its own resume does not start the lock check again.
 */
public class LockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        TextView message = findViewById(R.id.lock_message);

        FingerprintManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) getSystemService(FINGERPRINT_SERVICE) : null;
        try {
            if (manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()) {
                new LockFingerPrintHandler(this).doAuth(manager, null);
            } else {
                message.setText(R.string.lock_no_fingerprint);
            }
        } catch (SecurityException e) {
            message.setText(R.string.lock_no_fingerprint);
        }
    }

    @Override
    public void onBackPressed() {
        // Moves the whole task to the background instead of finishing, so this screen is not
        // removed.
        moveTaskToBack(true);
    }
}
