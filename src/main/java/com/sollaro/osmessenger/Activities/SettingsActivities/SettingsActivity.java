/*
 * Shows the user's profile header and two settings lists, opens a separate screen for each general
 * setting, edits the auto-lock and screen-off-lock preferences through pick-lists, and logs out
 * through a server request. onCreate reads the login session and lock preferences to fill the
 * header and list labels, and opens a local database handle that onDestroy closes. onStart shows
 * the profile picture from the local media cache if it is there, otherwise from the network, and
 * requests a download each time. Lock changes are written to LockSharedPref and shown by updating
 * fixed positions in the security list. A confirmed logout wipes local chat data, resets lock
 * state and clears the session before finishing.
 */
package com.sollaro.osmessenger.Activities.SettingsActivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
import com.sollaro.osmessenger.Activities.utils.DownloadUtils;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.SettingModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;
import com.sollaro.osmessenger.Ui.ViewAdapter.SettingMenuViewAdapter;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.ExternalStorageUtil;
import com.sollaro.osmessenger.Utilities.LockSharedPref;
import com.sollaro.osmessenger.Utilities.RecyclerItemClickListener;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends CustomBaseActivity, which supplies getSinchServiceInterface, used during logout.
 */
public class SettingsActivity extends CustomBaseActivity {

    RecyclerView listView;
    RecyclerView listViewSecurity;
    SettingMenuViewAdapter adapter;
    SettingMenuViewAdapter adapterSecurity;
    TextView name;
    TextView email;
    CircleImageView profilePic;

    SessionLoginSharedPref sessionLoginSharedPref;
    /**
     * Read once in onCreate; onStart and the logout request later read user_id and access_token
     * from it, so both depend on onCreate having run.
     */
    HashMap<String, String> dataSession;
    LockSharedPref lockShared;

    /**
     * General menu entries; the click handler switches on each entry's setting id, so their order
     * only affects display.
     */
    List<SettingModel> list;
    /**
     * Security entries; setTime and setScreenOffLock update items by index 1 and 2, so Auto Lock
     * and Screen off Lock must stay at those positions.
     */
    List<SettingModel> listSecurity;

    /**
     * Directory where onStart looks for a cached profile picture by file name.
     */
    private File mediaDir;
    private DownloadUtils downloadUtils;

    /**
     * Opened in onCreate and closed in onDestroy; the logout handler also opens and closes it
     * around its deletes.
     */
    private LocalDBHandler db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        sessionLoginSharedPref = new SessionLoginSharedPref(this);

        // Block screenshots unless the user's privileges allow them
        try {
            // getPrivilage returns a JSON string and only its boolean screenshot key is read; if
            // parsing fails or the key is absent, the exception is caught and no flag is set.
            JSONObject jsonObject = new JSONObject(sessionLoginSharedPref.getPrivilage());
            boolean allowScreenshot = jsonObject.getBoolean("screenshot");
            if (allowScreenshot == false){
                // FLAG_SECURE keeps the window's content out of screenshots and non-secure
                // displays.
                getWindow().setFlags( WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }catch (Exception e){

        }

        downloadUtils = new DownloadUtils();
        // Built from the app's private external cache base plus a fixed subpath; onStart searches
        // for the cached picture only under this directory.
        mediaDir = new File(ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(getApplicationContext()) + "/OSmessenger/Media/");

        db = new LocalDBHandler(SettingsActivity.this);
        db.open();

        name = findViewById(R.id.profileName);
        email = findViewById(R.id.profileEmail);
        profilePic = findViewById(R.id.profilePic);
        listView = findViewById(R.id.menu_settings);
        listViewSecurity = findViewById(R.id.menu_settings_security);

        dataSession = sessionLoginSharedPref.getUserDetails();
        // capitalizeFully lower-cases each word and then capitalizes its first letter, so "aLiCe
        // bOB" shows as "Alice Bob".
        name.setText(WordUtils.capitalizeFully(dataSession.get("nama")));
        email.setText(dataSession.get("email"));

        lockShared = new LockSharedPref(this);

        // Ids are not consecutive: 0, 1, 5 and 6 here and 2 to 4 in the security list, and each
        // click handler acts only on the ids of its own list.
        list = new ArrayList<>();
        list.add(new SettingModel(0,"Change Photo Profile",""));
        list.add(new SettingModel(1,"Change Password",""));
        list.add(new SettingModel(5,"Change Phone Number",""));
        list.add(new SettingModel(6,"Notifications",""));

        listSecurity = new ArrayList<>();
        listSecurity.add(new SettingModel(2,"Active Sessions",""));
        // Initial status labels come from the stored preferences; setTime and setScreenOffLock
        // rebuild them after a change.
        listSecurity.add(new SettingModel(3,"Auto Lock",setAutoLockStatus(lockShared.getLockTimeDuration())));
        listSecurity.add(new SettingModel(4,"Screen off Lock",setScreenOnOffStatus(lockShared.getScreenOffLock())));


        adapter = new SettingMenuViewAdapter(this, list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setHasFixedSize(true);
        listView.setItemAnimator(new DefaultItemAnimator());

        adapterSecurity = new SettingMenuViewAdapter(this, listSecurity);
        listViewSecurity.setLayoutManager(new LinearLayoutManager(this));
        listViewSecurity.setHasFixedSize(true);
        listViewSecurity.setItemAnimator(new DefaultItemAnimator());

        listView.setAdapter(adapter);
        listViewSecurity.setAdapter(adapterSecurity);

        listView.addOnItemTouchListener(new RecyclerItemClickListener(this, listView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Chooses by setting id, not by position; an id with no case falls to default and
                // does nothing.
                switch (list.get(position).getSettingId()) {
                    case 0:
                        Intent iChangePhoto = new Intent(SettingsActivity.this, ChangePhotoProfileActivity.class);
                        startActivity(iChangePhoto);
                        break;
                    case 1:
                        Intent iChangePassword = new Intent(SettingsActivity.this, ChangePasswordActivity.class);
                        startActivity(iChangePassword);
                        break;
                    case 5:
                        Intent iChange = new Intent(SettingsActivity.this, ChangePhoneNumberActivity.class);
                        startActivity(iChange);
                        break;
                    case 6:
                        Intent iNotification = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
                        startActivity(iNotification);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        }));

        listViewSecurity.addOnItemTouchListener(new RecyclerItemClickListener(this, listViewSecurity, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch (listSecurity.get(position).getSettingId()) {
                    case 2:
                        Intent iActiveSessions = new Intent(SettingsActivity.this, ActiveSessionsActivity.class);
                        startActivity(iActiveSessions);
                        break;
                    case 3:
                        // These labels double as keys in the click switch below, so renaming one
                        // means changing its case too; a label with no matching case only
                        // dismisses the dialog.
                        final List lock = new ArrayList<>();
                        lock.add("Disable");
                        lock.add("10 Minute");
                        lock.add("15 Minute");
                        lock.add("30 Minute");

                        ArrayAdapter adapter = new ArrayAdapter(SettingsActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, lock);
                        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);

                        builder.setTitle("Auto Lock duration");
                        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row index into lock; for example, 2 gives
                                // "15 Minute", which calls setTime(15) and shows the matching
                                // toast.
                                String strName = (String) lock.get(which);
                                switch (strName) {
                                    case "Disable":
                                        setTime(0);
                                        toastInfo("Lock disable");
                                        break;
                                    case "10 Minute":
                                        setTime(10);
                                        toastInfo("Lock enable, set to 10 minute");
                                        break;
                                    case "15 Minute":
                                        setTime(15);
                                        toastInfo("Lock enable, set to 15 minute");
                                        break;
                                    case "30 Minute":
                                        setTime(30);
                                        toastInfo("Lock enable, set to 30 minute");
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    case 4:
                        final List screenOnOff = new ArrayList<>();
                        screenOnOff.add("Disable");
                        screenOnOff.add("Enable");

                        ArrayAdapter adapterScreen = new ArrayAdapter(SettingsActivity.this, android.R.layout.simple_list_item_1, android.R.id.text1, screenOnOff);
                        AlertDialog.Builder builderScreen = new AlertDialog.Builder(SettingsActivity.this);

                        builderScreen.setTitle("Screen off lock");
                        builderScreen.setAdapter(adapterScreen, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same lookup as the auto-lock dialog: row 0 is "Disable" and row
                                // 1 is "Enable", passed on as false or true.
                                String strName = (String) screenOnOff.get(which);
                                switch (strName) {
                                    case "Disable":
                                        setScreenOffLock(false);
                                        toastInfo("Screen off lock disable");
                                        break;
                                    case "Enable":
                                        setScreenOffLock(true);
                                        toastInfo("Screen off lock enable");
                                        break;
                                }
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialogScreen = builderScreen.create();
                        dialogScreen.show();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onItemLongClick(int position) {

            }
        }));

        // Logout only starts the network request; the screen stays open until the server confirms.
        Button btn_logout = findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLogout();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Volley image loader held by AppController, used only when no cached file is found.
        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        String urlPic = Url.urlGetPersonalPicProfile + dataSession.get("user_id");

        // Takes the last path segment including its leading slash. File(parent, child) still
        // resolves it under mediaDir, so the cached picture is looked up by that name.
        String fname = urlPic.substring(urlPic.lastIndexOf('/'), urlPic.length());
        // Whether f exists chooses the source: a local file via setImageURI, or the URL through
        // the network image loader.
        File f = new File(mediaDir, fname);

        if (!f.exists()) {
            Log.e("chatlist", "File tidak ada." + f);
            profilePic.setImageUrl(urlPic, imageLoader);

        } else {
            Uri uri = Uri.fromFile(f);
            Log.e("chatlist", "File ada." + uri.toString());

            profilePic.setImageURI(uri);

        }

        // The download is requested on every start, whether or not a cached copy was shown.
        downloadUtils.download(getApplicationContext(), urlPic);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity before MainCircleActivity is started.
        super.onBackPressed();

        Intent intent = new Intent(this, MainCircleActivity.class);
        // Clear the activities above MainCircleActivity
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with db.open in onCreate.
        db.close();
    }

    /**
     * Builds the Auto Lock label. The choice between minutes and "Disable" tests the stored
     * duration, not the time argument, so callers store the duration first, as setTime does. For
     * example, stored 15 with time 15 gives "15 Minute", and stored 0 gives "Disable".
     */
    private String setAutoLockStatus(int time) {

        String status;

        if (lockShared.getLockTimeDuration() > 0) {
            status = String.valueOf(time) + " Minute";
        } else {
            status = "Disable";
        }
        return status;
    }

    private String setScreenOnOffStatus(boolean isEnable) {
        String status;
        if (isEnable) {
            status = "Enable";
        } else {
            status = "Disable";
        }
        return status;
    }

    /**
     * Stores the duration, then relabels item 1 (Auto Lock) and redraws the list; storing comes
     * first so that setAutoLockStatus reads the new value.
     */
    private void setTime(int time) {
        lockShared.setLockTimeDurationSetting(time);
        listSecurity.get(1).setStatus(setAutoLockStatus(time));
        adapterSecurity.notifyDataSetChanged();
    }

    private void toastInfo(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    /**
     * Same pattern for item 2 (Screen off Lock): save the flag, relabel it, redraw the list.
     */
    private void setScreenOffLock(boolean screenOffLock) {
        lockShared.saveScreenOfLock(screenOffLock);
        listSecurity.get(2).setStatus(setScreenOnOffStatus(screenOffLock));
        adapterSecurity.notifyDataSetChanged();
    }

    private void setLogout() {
        // Not cancelable, so the user cannot leave or start another logout while the request is in
        // flight; both listeners dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Logout");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // POST to the logout URL; the local wipe happens only in the success branch of the
        // response listener, so a failed request leaves all local data in place.
        StringRequest strReg = new StringRequest(Request.Method.POST, Url.urlLogout,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString also returns a JSON boolean as text, so both "false" and
                            // false count as success; a missing key throws JSONException and shows
                            // the failure toast.
                            String error = jsonObject.getString("error");

                            if (error.equals("false")) {
                                // Reopened here because the deletes run inside the network
                                // callback; it is closed again right after.
                                db.open();
                                db.deleteBurnRecord();
                                db.deleteAllContact();
                                db.deleteChatList();
                                db.deleteAllChat();
                                db.close();

                                // Lock state goes back to its defaults, so the next login starts
                                // with auto lock and screen-off lock disabled.
                                lockShared.unlockSession();
                                lockShared.saveScreenOfLock(false);
                                lockShared.setLockTimeDurationSetting(0);

                                // The client is stopped only when getSinchServiceInterface returns
                                // one.
                                if (getSinchServiceInterface() != null) {
                                    getSinchServiceInterface().stopClient();
                                }

                                // The session is cleared last, then finish closes this screen,
                                // after which onDestroy also calls db.close.
                                sessionLoginSharedPref.logoutUser();
                                finish();

                            } else {
                                Toast.makeText(SettingsActivity.this, "Cannot Logout, Please try again", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            Toast.makeText(SettingsActivity.this, "Cannot Logout, Please try again", Toast.LENGTH_LONG).show();
                        }catch (Exception e){

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors get the same message as a rejected logout.
                        progressDialog.dismiss();
                        Toast.makeText(SettingsActivity.this, "Cannot Logout, Please try again", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> prm = new HashMap<String, String>();
                prm.put("userId", dataSession.get("user_id"));
                prm.put("deviceId", Settings.Secure.getString(getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                prm.put("clientId", "1767");
                prm.put("accessToken", dataSession.get("access_token"));
                return prm;
            }

        };
        // Timeout of 15 s, one retry, backoff multiplier 1: Volley adds timeout × multiplier on
        // each retry, so the single retry waits up to 30 s.
        strReg.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 1, 1));
        // Queued on the request queue held by AppController; one of the listeners above runs when
        // the request completes or fails.
        AppController.getInstance().addToRequestQueue(strReg);
    }

}
