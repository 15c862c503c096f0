/*
 * Builds and posts message notifications and plays the default notification sound.
 * showNotificationMessage picks a channel from type, creates that channel when needed, wraps the
 * given Intent in a PendingIntent and posts under the id type. The type number therefore decides
 * both the channel and which earlier notification is replaced. isAppIsInBackground is static and
 * needs only a Context, so it can be called before choosing between a notification and a
 * foreground sound.
 */
package com.sollaro.osmessenger.Notifications;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.sollaro.osmessenger.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * The app's notifications and notification sounds. Type 0 = a personal message; any other type
 * (group message, LBS reply, call, new group) goes to the second channel. Each type keeps one
 * notification, which the next one of the same type replaces.
 */
public class NotificationUtils {
    private static final String TAG = NotificationUtils.class.getSimpleName();
    private static final String CHANNEL_PERSONAL = "osmessenger_personal";
    private static final String CHANNEL_OTHER = "osmessenger_other";

    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /** Posts a notification that opens intent when tapped; timeStamp "yyyy-MM-dd HH:mm:ss" (else now) is its time. */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, int type) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the notification service, nothing is posted and no error is raised.
        if (manager == null) return;
        String channelId = type == 0 ? CHANNEL_PERSONAL : CHANNEL_OTHER;
        // Channels exist only from Android O onward. Creating a channel again with an existing id
        // does not change the importance the user has set, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    type == 0 ? "Personal messages" : "Groups, calls and replies",
                    NotificationManager.IMPORTANCE_HIGH));
        }
        // FLAG_UPDATE_CURRENT puts the new Intent's extras into the PendingIntent already held for
        // this type. FLAG_IMMUTABLE, added from M onward, stops the holder of the PendingIntent
        // from changing its Intent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is type, so each type has one PendingIntent. A second notification of
        // the same type also redirects the tap target of the first.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, type, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setWhen(getTimeMilliSec(timeStamp))
                .setShowWhen(true)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        // Using type as the id replaces any notification of that type still shown; for example, a
        // second personal message (type 0) takes the place of the first.
        manager.notify(type, builder.build());
    }

    /** Plays the default notification sound (a personal message in the foreground). */
    public void playNotificationSound() {
        playDefaultSound();
    }

    /** Plays the default notification sound (a group event in the foreground). */
    public void playGroupNotificationSound() {
        playDefaultSound();
    }

    /**
     * Failures, such as a missing ringtone, are logged and never thrown to the caller.
     */
    private void playDefaultSound() {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(mContext,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            Log.e(TAG, "sound: " + e);
        }
    }

    /** True unless a foreground process of this package is running. */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // Without the activity service or a process list, the answer is true.
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only foreground processes are checked, and the package must appear in a process's
            // pkgList. A process that is visible but not foreground still counts as background.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    || process.pkgList == null) continue;
            for (String pkg : process.pkgList) {
                if (pkg.equals(context.getPackageName())) {
                    return false;
                }
            }
        }
        return true;
    }

    private static long getTimeMilliSec(String timeStamp) {
        try {
            // Parses in the device's time zone. A null or malformed timeStamp throws inside this
            // block and falls back to the current time.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp).getTime();
        } catch (Exception e) {
            return System.currentTimeMillis();
        }
    }
}
