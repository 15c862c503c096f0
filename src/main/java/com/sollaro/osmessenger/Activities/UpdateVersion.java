/*
 * Downloads an APK from the url_download extra into an app-specific external cache folder using
 * the Fetch library, shows progress in a non-cancelable dialog, and then opens the package
 * installer on the finished file. onCreate derives the destination path and calls downloadFetch.
 * That method holds a partial wake lock, enqueues one Fetch request and registers a FetchListener
 * whose progress, completion and error callbacks drive the dialog and selesai. The fetch and
 * request fields are shared between those callbacks and the lifecycle methods: onResume and
 * onPause attach and detach this activity as an observer for the request id, and onDestroy removes
 * the listener, closes Fetch and releases the wake lock.
 */
package com.sollaro.osmessenger.Activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.ExternalStorageUtil;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Extras;
import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Func;
import com.tonyodev.fetch2core.MutableExtras;
import com.tonyodev.fetch2core.Reason;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.List;

/**
 * Registered as a FetchObserver for its own download, though onChanged ignores the updates;
 * progress is handled by the listener instead.
 */
public class UpdateVersion extends CustomBaseActivity implements FetchObserver<Download> {

    private static final String TAG = "Update Version";

    // Activity Variable
    private Context context;

    //    Component
    private ProgressDialog progressDialog;
    private int fileLength;
    private PowerManager.WakeLock mWakeLock;

    //    Download Manager
    private Request request;
    private Fetch fetch;
    private FetchListener fetchListener;

    //    Intent data
    private String downloadUrl = "";
    private String downloadFileName = "";

    //    Utils
    private String urlDownload = "";
    private File apkStorage = null;
    private File outputFile = null;
    private String dirpath = "";
    private String file;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_version);

        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. It is tagged with the
        // class name and acquired only in downloadFetch.
        this.mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());

        this.progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the user cannot dismiss the dialog while the download runs. It closes
        // only on completion, error or finish.
        progressDialog.setCancelable(false);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            String url = bundle.getString("url_download", null);
            if (url != null) {
                downloadUrl = url;
                dirpath = ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(getApplicationContext()) + "/OSmessenger/";
                // Keeps the last path segment together with its leading slash, so a URL ending
                // ".../app.apk" gives "/app.apk". That value is then appended to dirpath.
                downloadFileName = downloadUrl.substring(downloadUrl.lastIndexOf('/'), downloadUrl.length());
                Log.e(TAG, downloadFileName);

                File directory = new File(dirpath);
                // mkdirs also creates any missing parent folders; its return value is not checked.
                if(!directory.exists()) {
                    directory.mkdirs();
                    Log.e(TAG, "Directory Created.");
                }

                file = dirpath + downloadFileName;
                outputFile = new File(this.file);

                Uri path = Uri.fromFile(outputFile);

                progressDialog.setIndeterminate(false);
                progressDialog.setMessage("Prepare to download,");
                progressDialog.show();
                downloadFetch();


            }
        }

    }

//    Proceed to Download
    private void downloadFetch() {
        // The timeout of 30 × 60 × 1000 = 1,800,000 ms releases the lock by itself if the download
        // hangs.
        this.mWakeLock.acquire(30 * 60 * 1000L);
        // Allows up to eight parallel downloads, although only one request is ever queued here.
        final FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(8)
                .build();


//        Create Fetch Configuration
        fetch = Fetch.Impl.getInstance(fetchConfiguration);


//        Create Download Request
        request = new Request(downloadUrl, file);
        // Attaches fixed sample extras; getExtrasForRequest does not use its argument.
        request.setExtras(getExtrasForRequest(request));
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);

        // The observer is attached before enqueueing. On success, the request field is replaced
        // with the one Fetch returns. On error, the dialog closes and the screen finishes.
        fetch.attachFetchObserversForDownload(request.getId(), this)
                .enqueue(request, new Func<Request>() {
                    @Override
                    public void call(@NotNull Request request) {
                        UpdateVersion.this.request = request;
                        progressDialog.setIndeterminate(false);
                        progressDialog.show();
                    }
                }, new Func<com.tonyodev.fetch2.Error>() {
                    @Override
                    public void call(@NotNull com.tonyodev.fetch2.Error error) {
                        progressDialog.dismiss();
                        finish();
                    }
                });

        fetchListener = new FetchListener() {
            @Override
            public void onAdded(@NotNull Download download) {}

            @Override
            public void onQueued(@NotNull Download download, boolean waitingOnNetwork) {
                if (request.getId() == download.getId()) {
                }
            }

            @Override
            public void onWaitingNetwork(@NotNull Download download) {}

            // Dismisses the dialog and hands off to the installer. Unlike onProgress, it does not
            // compare download ids.
            @Override
            public void onCompleted(@NotNull Download download) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                selesai();
            }

            @Override
            public void onError(@NotNull Download download, @NotNull final com.tonyodev.fetch2.Error error, @Nullable Throwable throwable) {
                progressDialog.dismiss();
                finish();
            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int totalBlocks) {

            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int totalBlocks) {
                progressDialog.setMessage("Downloading new APK,");
            }

            @Override
            public void onProgress(@NotNull Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                // Only progress for this activity's request updates the dialog.
                if (request.getId() == download.getId()) {
                    updateDownload(download, etaInMilliSeconds);
                }
            }

            @Override
            public void onPaused(@NotNull Download download) {

            }

            @Override
            public void onResumed(@NotNull Download download) {

            }

            // Cancel, remove and delete all reset the bar to zero but leave the dialog showing.
            @Override
            public void onCancelled(@NotNull Download download) {
                progressDialog.setProgress(0);
                progressDialog.setIndeterminate(false);
            }

            @Override
            public void onRemoved(@NotNull Download download) {
                progressDialog.setProgress(0);
                progressDialog.setIndeterminate(false);
            }

            @Override
            public void onDeleted(@NotNull Download download) {
                progressDialog.setProgress(0);
                progressDialog.setIndeterminate(false);
            }
        };

        // The listener is added after the enqueue call above, so callbacks can only reach it once
        // this line has run.
        fetch.addListener(fetchListener);
    }

    private void updateDownload(Download download, long eta) {
        // Fetch progress is a percentage, which matches ProgressDialog's default maximum of 100.
        int progress = download.getProgress();
        Log.e("Progress", progress +" "+eta);
        progressDialog.setProgress(progress);
        progressDialog.setIndeterminate(false);
    }

    /**
     * Builds the install intent for the downloaded file. From Android N onward a content URI from
     * FileProvider is required, using the authority stored in R.string.profidence, and the
     * installer is granted read access to it. Older versions take a plain file URI with the APK
     * MIME type.
     */
    private void selesai() {
        Log.e("path", "" + Uri.fromFile(outputFile));
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getResources().getString(R.string.profidence), outputFile);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);

            intent.setData(apkUri);
            // setFlags replaces any flags already on the intent rather than adding to them.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri path = Uri.fromFile(outputFile);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(path, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            startActivity(intent);
            // The toast appears only if startActivity did not throw.
            Toast.makeText(getApplicationContext(), "App Installing.. Please Wait", Toast.LENGTH_LONG).show();
        }catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "Unknown Error", Toast.LENGTH_LONG).show();
        }
        Log.e("versi", "App Installing");
    }

    private Extras getExtrasForRequest(Request request) {
        final MutableExtras extras = new MutableExtras();
        extras.putBoolean("testBoolean", true);
        extras.putString("testString", "test");
        extras.putFloat("testFloat", Float.MIN_VALUE);
        extras.putDouble("testDouble", Double.MIN_VALUE);
        extras.putInt("testInt", Integer.MAX_VALUE);
        extras.putLong("testLong", Long.MAX_VALUE);
        return extras;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches the observer only after downloadFetch has created the request; onPause
        // detaches it.
        if(request != null) {
            fetch.attachFetchObserversForDownload(request.getId(), this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (request != null) {
            fetch.removeFetchObserversForDownload(request.getId(), this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without url_download there was no download: no fetch, and the wake lock was never held.
        if (fetch != null) {
            fetch.removeListener(fetchListener);
            fetch.close();
        }
        // Releasing a wake lock that is not held throws, and the lock may already have timed out
        // or never been acquired.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Required by FetchObserver; all status handling is in fetchListener.
     */
    @Override
    public void onChanged(@NotNull Download data, @NotNull Reason reason) {

    }
}
