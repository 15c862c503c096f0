/*
 * Application subclass that, on start, stores itself as a process-wide instance, sets the default
 * sans-serif font, creates the bitmap cache, registers the job creator and schedules the periodic
 * contact sync once. It also owns one lazily created Volley request queue, which the image loader
 * and the add and cancel helpers share. getImageLoader and clearCache use the cache made in
 * onCreate, so they depend on onCreate having run.
 */
package com.sollaro.osmessenger.AppClass;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.sollaro.osmessenger.Jobs.MessengerJobCreator;
import com.sollaro.osmessenger.Jobs.PeriodicJob;
import com.sollaro.osmessenger.Networks.LruBitmapCache;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import in.myinnos.customfontlibrary.TypefaceUtil;

import java.util.concurrent.TimeUnit;

public class AppController extends MultiDexApplication {
    public static final String TAG = AppController.class.getSimpleName();
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private LruBitmapCache lruBitmapCache;
    /**
     * Null until onCreate runs, so getInstance returns null before then.
     */
    private static AppController mInstance;

    @Override
    public void onCreate(){
        super.onCreate();
        mInstance = this;

        TypefaceUtil.overrideFont(getApplicationContext(), "SANS_SERIF", "fonts/Roboto-Regular.ttf"); // font from assets: "assets/fonts/Roboto-Regular.ttf"

        lruBitmapCache = new LruBitmapCache();

        // The creator must be registered before the library can build a PeriodicJob for a run.
        JobManager.create(this).addJobCreator(new MessengerJobCreator());
        // Scheduling only when no request with this tag exists keeps a single periodic request
        // across app starts; setUpdateCurrent(true) would also replace a request with the same
        // tag.
        if(JobManager.instance().getAllJobRequestsForTag(PeriodicJob.TAG).isEmpty()){

            // The job repeats about every twelve hours, and the five-minute flex lets the library
            // start it within the last five minutes of each period.
            long interval = TimeUnit.HOURS.toMillis(12);
            long flex = TimeUnit.MINUTES.toMillis(5);

            // On M and later, any network and no idle state are required. Older versions wait for
            // device idle and a connected network. android-job 1.4 keeps every job across reboots,
            // so setPersisted(true) is gone from the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                new JobRequest.Builder(PeriodicJob.TAG).setPeriodic(interval, flex).setRequiresCharging(false)
                        .setRequiresDeviceIdle(false).setRequiredNetworkType(JobRequest.NetworkType.ANY)
                        .setUpdateCurrent(true).build().schedule();

            } else {

                new JobRequest.Builder(PeriodicJob.TAG).setPeriodic(interval, flex)
                        .setRequiresCharging(false).setRequiresDeviceIdle(true)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setUpdateCurrent(true)
                        .build()
                        .schedule();

            }
        }

    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        Log.i("GET REQUEST", mRequestQueue + "");
        // Created on first use with the application context, so the queue is not tied to any
        // activity.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public ImageLoader getImageLoader() {
        // Called for its side effect, so that mRequestQueue is not null when the loader takes it.
        getRequestQueue();
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(this.mRequestQueue,
                    lruBitmapCache);
        }
        return this.mImageLoader;
    }

    /**
     * TextUtils.isEmpty also covers null, so a null or empty tag becomes TAG and
     * cancelPendingRequests(TAG) cancels these requests too.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Always tagged TAG, the same tag the other overload falls back to.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Without a queue nothing was ever queued, so there is nothing to cancel.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public void clearCache(){
        // Drops the bitmaps cached for the image loader; queued requests are not touched.
        lruBitmapCache.evictAll();
    }
}
