/*
 * Shows a toast with either a string resource or a literal message, long or short by a flag; the
 * resource variant resolves the text and delegates.
 */
package com.sollaro.osmessenger.Activities.utils;

import android.content.Context;
import android.widget.Toast;

public class AppUtils {
    public static void showToast(Context context, int idStringRes, boolean isLongDuration){
        showToast(context, context.getString(idStringRes), isLongDuration);
    }

    public static void showToast(Context context, String message, boolean isLongDuration){
        Toast.makeText(context, message, isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
