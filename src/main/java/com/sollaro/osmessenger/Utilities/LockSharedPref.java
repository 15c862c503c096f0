/*
 * Keeps app-lock state in two private preferences files. "OsMessengerLock" holds the lock flag and
 * the close time, and "OsMessengerLockSetting" holds the timeout in minutes and the screen-off
 * option. LockUtil reads both to decide whether to show the lock screen, and a successful
 * fingerprint scan calls unlockSession.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class LockSharedPref {

    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    SharedPreferences prefSettingLock;
    SharedPreferences.Editor editorSettingLock;
    private static final String PREF_NAME = "OsMessengerLock";
    private static final String IS_LOCK = "OsMessengerIsLock";
    private static final String TIME_CLOSE = "OsMessengerTimeClose";
    private static final String PREF_NAME_SETTING = "OsMessengerLockSetting";
    private static final String TIME_DURATION = "OsMessengerTimeDuration";
    private static final String SCREEN_OF_LOCK = "OsMessengerScreenOfLock";

    public LockSharedPref(Context context) {

        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

        prefSettingLock = context.getSharedPreferences(PREF_NAME_SETTING, PRIVATE_MODE);
        editorSettingLock = prefSettingLock.edit();
    }

    public void createLockSession() {

        // Storing lock value as TRUE
        editor.putBoolean(IS_LOCK, true);

        // commit changes
        editor.commit();
    }

    /**
     * LockUtil parses this as "yyyy-MM-dd HH:mm:ss" and adds the duration in minutes. For example,
     * closed at 10:00:00 with a duration of 5, the app locks once the clock passes 10:05:00.
     */
    public void saveTimeClose(String time) {

        editor.putString(TIME_CLOSE, time);

        //commit changes
        editor.commit();
    }

    public void saveScreenOfLock(boolean status) {

        editorSettingLock.putBoolean(SCREEN_OF_LOCK, status);

        //commit changes
        editorSettingLock.commit();
    }

    public void setLockTimeDurationSetting(int time) {

        editorSettingLock.putInt(TIME_DURATION, time);

        //commit changes
        editorSettingLock.commit();
    }

    public int getLockTimeDuration() {

        // Defaults to 0, which LockUtil treats as no timeout: only a lock flag that is already set
        // shows the lock screen.
        return prefSettingLock.getInt(TIME_DURATION, 0);
    }

    public boolean getScreenOffLock() {

        return prefSettingLock.getBoolean(SCREEN_OF_LOCK, false);
    }

    public String getTimeClose() {

        return pref.getString(TIME_CLOSE, null);
    }

    /**
     * Get stored lock state
     **/
    public boolean isLoggedIn() {

        return pref.getBoolean(IS_LOCK, false);
    }

    public boolean checkLockSession() {

        // Check lock status
        if (!this.isLoggedIn())
            return false;

        return true;
    }

    /**
     * Only the first file is cleared, so the timeout and screen-off settings survive an unlock.
     */
    public void unlockSession () {

        //clearing all lock data from shared preferences
        editor.clear();

        //commit changes
        editor.commit();
    }
}
