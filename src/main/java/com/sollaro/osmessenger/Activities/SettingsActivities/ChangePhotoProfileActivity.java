/*
 * Lets the user pick an image through the system chooser, reads it fully into memory, shows it as
 * a preview and uploads it Base64-encoded with the account id and access token. The upload runs on
 * the shared Volley queue under a non-cancelable progress dialog, with a 30-second timeout and no
 * retry. Only when the reply's "error" field reads "false" is the same byte array written to the
 * cache file named after the user id. The app-wide cache is then cleared and the screen closes;
 * every other outcome ends in one failure toast.
 */
package com.sollaro.osmessenger.Activities.SettingsActivities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.ExternalStorageUtil;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks an image, uploads it as the user's profile picture and keeps it in the picture cache
 * (<external cache>/OSmessenger/Media/<user id>) where SettingsActivity and DownloadUtils look.
 */
public class ChangePhotoProfileActivity extends CustomBaseActivity {

    /**
     * The request code onActivityResult checks, so results for any other request are ignored.
     */
    private static final int PICK_IMAGE = 1;

    /**
     * Session snapshot from onCreate; supplies the account id, the token and the cache file name.
     */
    private HashMap<String, String> dataUser;
    private ImageView preview;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_photo_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.change_photo_title);

        dataUser = new SessionLoginSharedPref(this).getUserDetails();
        preview = findViewById(R.id.change_photo_preview);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        findViewById(R.id.change_photo_pick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.change_photo_pick)), PICK_IMAGE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, results for other requests and results with no URI all return without
        // touching the preview or starting an upload.
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        try {
            byte[] picture = read(uri);
            // The preview is decoded from the same bytes that are uploaded, so what is shown
            // matches what is sent.
            preview.setImageBitmap(BitmapFactory.decodeByteArray(picture, 0, picture.length));
            upload(picture);
        } catch (IOException e) {
            Toast.makeText(this, R.string.change_photo_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the stream in 8 KB chunks until read returns -1, e.g. a 2 MB image takes 256 reads;
     * toByteArray then returns a copy of the gathered bytes.
     */
    private byte[] read(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // openInputStream may return null for a provider; turning that into an IOException sends
        // it down the caller's toast path.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // Closing in finally releases the stream even when a read fails midway.
            in.close();
        }
    }

    private void upload(final byte[] picture) {
        progressDialog.setMessage(getString(R.string.change_photo_title));
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Url.changePhotoProfile, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    if (new JSONObject(response).getString("error").equals("false")) {
                        keep(picture);
                        Toast.makeText(ChangePhotoProfileActivity.this, R.string.change_photo_done, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    // reported below
                }
                Toast.makeText(ChangePhotoProfileActivity.this, R.string.change_photo_failed, Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ChangePhotoProfileActivity.this, R.string.change_photo_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataUser.get("user_id"));
                // NO_WRAP keeps the encoded text on one line; Base64 grows data by a third, so a
                // 300 KB picture becomes a field of about 400 KB.
                params.put("picture", Base64.encodeToString(picture, Base64.NO_WRAP));
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                return params;
            }
        };
        // A 30000 ms timeout, 0 retries and backoff multiplier 1: the large body is sent once, and
        // a slow server ends in the failure toast, not a repeated upload.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1));
        AppController.getInstance().addToRequestQueue(request);
    }

    /** Writes the new picture under the name SettingsActivity reads (the user id). */
    private void keep(byte[] picture) {
        // mkdirs creates any missing levels; its result is not checked, and a failure surfaces as
        // an IOException when the file is opened.
        File dir = new File(ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(getApplicationContext()) + "/OSmessenger/Media/");
        dir.mkdirs();
        try {
            // Named by the user id alone, so each new picture replaces the previous file.
            FileOutputStream out = new FileOutputStream(new File(dir, dataUser.get("user_id")));
            try {
                out.write(picture);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // the picture is fetched from the server on the next visit instead
        }
        // Runs whether or not the write succeeded.
        AppController.getInstance().clearCache();
    }
}
