/*
 * Receives fingerprint results for the lock screen. doAuth starts a scan with this object as the
 * callback. A match clears the lock state in LockSharedPref and closes the hosting activity, and a
 * rejected finger shows a toast.
 */
package com.sollaro.osmessenger.Utilities;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import com.sollaro.osmessenger.R;

public class LockFingerPrintHandler extends FingerprintManager.AuthenticationCallback {

    Context context;

    private final LockSharedPref lockSharedPref;

    public LockFingerPrintHandler (Context context)
    {
        // Must be an Activity, because a successful scan casts it to Activity in order to finish
        // it.
        this.context = context;
        lockSharedPref = new LockSharedPref(context);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        super.onAuthenticationError(errMsgId, errString);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        super.onAuthenticationHelp(helpMsgId, helpString);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        super.onAuthenticationSucceeded(result);
        // Clearing the lock preferences first means LockUtil.checkLock finds no lock session after
        // the activity closes.
        lockSharedPref.unlockSession();
        ((Activity) context).finish();
    }

    @Override
    public void onAuthenticationFailed() {

        super.onAuthenticationFailed();

        Toast.makeText(context, context.getString(R.string.fingerprint_error), Toast.LENGTH_LONG).show();
    }

    public void doAuth (FingerprintManager manager, FingerprintManager.CryptoObject obj) {

        CancellationSignal signal = new CancellationSignal();

        try {

            // A SecurityException, thrown when the fingerprint permission is missing, is
            // swallowed, so no scan starts.
            manager.authenticate(obj, signal, 0, this, null);
        } catch (SecurityException sce) {


        }
    }
}
