/*
 * Gives every screen the shared Sinch binding, the screenshot rule, the lock check and the
 * background close time. onCreate reads the privilege and binds SinchService through the
 * application context. onServiceConnected stores the binder and calls the subclass hook. onStart
 * and onStop keep one static count across all screens, so only the stop of the last visible screen
 * writes the close time and may create a lock session. onDestroy unbinds and drops the binder.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.sollaro.osmessenger.Services.SinchService;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base of every screen: binds SinchService, keeps screenshots out when the session's privilege
 * says so (as the first screens each do), runs the lock check when a screen resumes and records
 * the close time when the last screen of the app stops (the app went to the background).
 */
public class CustomBaseActivity extends AppCompatActivity implements ServiceConnection {

    // Screens of this app between onStart and onStop; 0 means the app is in the background.
    private static int startedScreens = 0;

    /**
     * Set only in onServiceConnected when the binder has the Sinch interface type, and cleared on
     * disconnect and on destroy, so subclasses must allow for null.
     */
    private SinchService.SinchServiceInterface mSinchServiceInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A missing or malformed privilege, or one without a "screenshot" key, throws here and
            // lands in the catch, which leaves the window without FLAG_SECURE.
            if (!new JSONObject(new SessionLoginSharedPref(this).getPrivilage()).getBoolean("screenshot")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            // no privilege stored yet: screenshots stay allowed
        }
        // Bound on the application context, and onDestroy unbinds on that same context, which
        // Android requires for the unbind to match this binding.
        getApplicationContext().bindService(new Intent(this, SinchService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedScreens++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including a return from another screen of the app.
        new LockUtil().checkLock(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clamped at 0 so a stop without a counted start cannot make the count negative. Example:
        // A starts (1), B starts (2), A stops (1), no close time; B stops (0), close time written.
        startedScreens = Math.max(0, startedScreens - 1);
        if (startedScreens == 0) {
            LockSharedPref lockSharedPref = new LockSharedPref(this);
            // Local time to the second, in the same pattern that DateChatFormater parses.
            lockSharedPref.saveTimeClose(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // The screen went off while the app was in front: lock at once if the user chose so.
            if (lockSharedPref.getScreenOffLock() && pm != null && !pm.isInteractive()) {
                lockSharedPref.createLockSession();
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Each screen binds with itself as the connection, so this unbinds only this screen's
            // binding; an unregistered connection throws IllegalArgumentException, which is
            // ignored.
            getApplicationContext().unbindService(this);
        } catch (IllegalArgumentException e) {
            // not bound
        }
        mSinchServiceInterface = null;
        super.onDestroy();
    }

    /** The toolbar's Up arrow of a screen that does not handle it itself acts as Back. */
    @Override
    public boolean onSupportNavigateUp() {
        // Back runs only when the parent did not handle Up; true is returned either way, so the
        // event counts as handled.
        if (!super.onSupportNavigateUp()) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        if (iBinder instanceof SinchService.SinchServiceInterface) {
            mSinchServiceInterface = (SinchService.SinchServiceInterface) iBinder;
        }
        // The hook runs even when the binder has another type, and then the field still holds its
        // previous value or null.
        onServiceConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        mSinchServiceInterface = null;
    }

    /** Called once SinchService is bound; getSinchServiceInterface() is set from here on. */
    protected void onServiceConnected() {
    }

    /** The bound SinchService, or null while it is not bound yet. */
    protected SinchService.SinchServiceInterface getSinchServiceInterface() {
        return mSinchServiceInterface;
    }
}
