package com.sollaro.osmessenger.Utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sollaro.osmessenger.Activities.LockActivity;
import com.sollaro.osmessenger.Notifications.NotificationUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Decides when an activity resumes whether to show LockActivity, using the lock flag and the
 * stored close time.
 */
public class LockUtil {

    private LockSharedPref lockSharedPref;

    public void checkLock(Activity context) {

        lockSharedPref = new LockSharedPref(context);

        int duration = lockSharedPref.getLockTimeDuration();

        // A duration above 0 enables the timeout check. Otherwise only an existing lock session
        // shows the lock screen.
        if (duration > 0) {

            if (lockSharedPref.checkLockSession()) {
                //is application lock

                Intent lockScreen = new Intent(context, LockActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a LockActivity already in the task instead of
                // stacking another.
                lockScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(lockScreen);
            } else {

                //not lock session

                try {

                    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // A null close time makes parse throw. The empty catch then skips locking
                    // entirely.
                    Date closeTime = sd.parse(lockSharedPref.getTimeClose());

                    Calendar cal = Calendar.getInstance();

                    cal.setTime(closeTime);
                    // Example: closed at 10:00:00 with a duration of 5 gives 10:05:00. The app
                    // locks once now is later than that.
                    cal.add(Calendar.MINUTE, duration);

                    String newTime = sd.format(cal.getTime());

                    // Formatting and reparsing both sides drops milliseconds, so the comparison is
                    // at whole seconds.
                    Date lockTime = sd.parse(newTime);
                    Date nows = new Date();
                    String nowTime = sd.format(nows);
                    Date now = sd.parse(nowTime);

                    if (lockTime != null) {

                        if (lockTime.before(now)) {

                            lockSharedPref.createLockSession();

                            Intent lockScreen = new Intent(context, LockActivity.class);
                            lockScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(lockScreen);
                        } else {

                            // Within the timeout, the flag and close time are cleared. The next
                            // check locks only if saveTimeClose has run again.
                            lockSharedPref.unlockSession();
                        }
                    }
                } catch (Exception e) {


                }
            }
        } else {


            if (lockSharedPref.checkLockSession()) {
                //is application lock
                Log.e("buka","activity baru");
                Intent lockScreen = new Intent(context, LockActivity.class);
                lockScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(lockScreen);
            }
        }
    }

    /**
     * Only the top task is checked. When another package is on top, the lock session is set and
     * true is returned. The camera package is treated like this app. Current platforms list only
     * this app's own tasks, whose top stays this app in the background too, so then the app's
     * process tells whether it is still in the foreground.
     */
    public boolean isApplicationBroughtToBackground(Activity activity) {

        ActivityManager am = (ActivityManager) activity.getSystemService(Activity.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            Log.e("kunci",topActivity.getPackageName() + " terkunci "+activity.getPackageName());
            if ((!topActivity.getPackageName().equals(activity.getPackageName()) || NotificationUtils.isAppIsInBackground(activity))&&(!topActivity.getPackageName().equals("com.sec.android.app.camera"))) {
                 Log.e("kunci","terkunci");
                // lockSharedPref is only assigned in checkLock, so checkLock must have run on this
                // instance first.
                lockSharedPref.createLockSession();
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
