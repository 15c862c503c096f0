/*
 * Returns a cache directory for downloaded media, preferring external storage and falling back to
 * the internal cache when getExternalCacheDir gives null, for example when storage is not mounted.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;

import java.io.File;

/** Where the app keeps its downloaded media: the app's external cache dir (the internal cache when there is none). */
public class ExternalStorageUtil {

    public static File getPrivateCacheExternalStorageBaseDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
