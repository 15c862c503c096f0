/*
 * Exercises the app's inactivity lock. LockSharedPref holds the lock duration, the screen-off
 * setting, the recorded close time and the lock flag, and the home screen's stop and restart, as
 * well as LockUtil.checkLock, read these values to decide whether LockActivity is started. The
 * tests move time indirectly by rewriting the saved close time. They detect locking by taking the
 * next activity from the application's started-activity queue.
 */
package com.sollaro.osmessenger.Settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.sollaro.osmessenger.Activities.LockActivity;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class LockTest extends SettingsBase {

    private final LockSharedPref lock = new LockSharedPref(app);
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Formats a moment the given number of minutes before now, in the same pattern the close time
     * is stored in. The product is taken in long through 60000L, so 11 minutes gives 660000 ms
     * earlier without int overflow.
     */
    private String minutesAgo(int minutes) {
        return format.format(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    /**
     * Consumes one entry from the started-activity queue, so each call only sees screens started
     * since the previous call.
     */
    private boolean lockShown() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next != null && LockActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void locksAfterTheChosenTimeInBackground() throws Exception {
        lock.setLockTimeDurationSetting(10);
        ActivityController<MainCircleActivity> home = Robolectric.buildActivity(MainCircleActivity.class).setup();
        assertFalse(lockShown());
        home.pause().stop();
        // the app went to the background now
        assertTrue(Math.abs(format.parse(lock.getTimeClose()).getTime() - System.currentTimeMillis()) < 5000);
        // Five minutes back is inside the ten-minute window, so the resume must not lock. The
        // assertNull below shows that the resume also clears the recorded close time.
        lock.saveTimeClose(minutesAgo(5));
        home.restart().resume();
        assertFalse(lockShown());
        assertNull(lock.getTimeClose());
        home.pause().stop();
        // Eleven minutes exceeds the ten-minute setting, so this restart must start LockActivity
        // and leave the lock flag set.
        lock.saveTimeClose(minutesAgo(11));
        home.restart().resume();
        assertTrue(lockShown());
        assertTrue(lock.checkLockSession());
    }

    @Test
    public void screenOffLockLocksWhenTheScreenGoesOff() {
        ActivityController<MainCircleActivity> home = Robolectric.buildActivity(MainCircleActivity.class).setup();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // With the device reported as not interactive, a stop counts as the screen going off.
        // Without the screen-off setting this sets no lock; once the setting is saved, the next
        // stop does.
        shadowOf(power).setIsInteractive(false);
        home.pause().stop();
        assertFalse(lock.checkLockSession());
        lock.saveScreenOfLock(true);
        home.restart().resume().pause().stop();
        assertTrue(lock.checkLockSession());
        home.restart().resume();
        assertTrue(lockShown());
    }

    @Test
    public void fingerprintUnlocks() {
        ShadowFingerprintManager fingerprint = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        fingerprint.setIsHardwareDetected(true);
        fingerprint.setDefaultFingerprints(1);
        lock.createLockSession();
        LockActivity screen = Robolectric.buildActivity(LockActivity.class).setup().get();
        // Back must not dismiss the lock screen. A failed fingerprint only shows the error toast
        // and keeps the flag, while a successful one finishes the screen and clears the flag.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        fingerprint.authenticationFails();
        assertEquals(app.getString(R.string.fingerprint_error), ShadowToast.getTextOfLatestToast());
        assertTrue(lock.checkLockSession());
        fingerprint.authenticationSucceeds();
        assertTrue(screen.isFinishing());
        assertFalse(lock.checkLockSession());
    }

    @Test
    public void lockRuleBranches() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // no duration: only a set lock flag locks
        new LockUtil().checkLock(screen);
        assertFalse(lockShown());
        lock.createLockSession();
        new LockUtil().checkLock(screen);
        assertTrue(lockShown());
        // a duration with the flag set locks at once
        lock.setLockTimeDurationSetting(15);
        new LockUtil().checkLock(screen);
        assertTrue(lockShown());
        // a duration with no close time recorded does not lock
        lock.unlockSession();
        new LockUtil().checkLock(screen);
        assertFalse(lockShown());
        assertFalse(lock.checkLockSession());
        // the platform lists only the app's own task, on top in the background too: the process tells
        ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
        own.topActivity = screen.getComponentName();
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        am.setTasks(Collections.singletonList(own));
        LockUtil util = new LockUtil();
        util.checkLock(screen);
        assertFalse(util.isApplicationBroughtToBackground(screen));
        am.setProcesses(Collections.<ActivityManager.RunningAppProcessInfo>emptyList());
        assertTrue(util.isApplicationBroughtToBackground(screen));
        assertTrue(lock.checkLockSession());
    }
}
