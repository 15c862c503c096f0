/*
 * Lets the user type a new group name, prefilled from the launching intent, and posts it to the
 * edit-group endpoint through the app-wide Volley queue. The request carries the group id and the
 * session's account id and access token. While it runs, a non-cancelable progress dialog blocks
 * the screen, and both listeners dismiss it first. If the reply's "error" field reads "false", the
 * name the server sends back is written into the local chat-list row for this group and the
 * activity closes. Any other reply, an unparsable body or a network error keeps the screen open
 * and shows a toast.
 */
package com.sollaro.osmessenger.Activities.ProfilesActivities;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renames a group (extras groupId, groupProfilePic as the server-relative path, groupName) on the
 * server and in the local chat list, then returns to the group profile.
 */
public class GroupProfileEdit extends CustomBaseActivity {
    private EditText nameInput;
    private ProgressDialog progressDialog;
    private HashMap<String, String> dataUser;
    /**
     * Read once from the extras in onCreate, then used both as a request parameter and as the key
     * of the local chat-list update.
     */
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile_edit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        nameInput = findViewById(R.id.edit_group_name);
        CircleImageView picture = findViewById(R.id.edit_group_pic);
        Button save = findViewById(R.id.btn_save_group);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so the dialog stays until one of the two listeners dismisses it.
        progressDialog.setCancelable(false);
        dataUser = new SessionLoginSharedPref(this).getUserDetails();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getString("groupId");
            nameInput.setText(extras.getString("groupName"));
            // The picture extra is a path relative to the server, so it is prefixed with
            // Url.baseUrl; when it is absent the view keeps its layout image.
            if (extras.getString("groupProfilePic") != null) {
                picture.setImageUrl(Url.baseUrl + extras.getString("groupProfilePic"), AppController.getInstance().getImageLoader());
            }
        }

        save.setOnClickListener(v -> {
            // Trimming means a name of only spaces counts as empty and gets the inline error
            // instead of a request; otherwise the trimmed text is what is sent.
            String name = nameInput.getText().toString().trim();
            if (name.isEmpty()) {
                nameInput.setError(getString(R.string.group_name_required));
            } else {
                renameGroup(name);
            }
        });
    }

    private void renameGroup(final String name) {
        progressDialog.setMessage(getString(R.string.group_updating));
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Url.editGroup, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // The flag is compared as text; getString coerces a boolean false to "false",
                    // so both forms count as success.
                    if (json.getString("error").equals("false")) {
                        ContentValues values = new ContentValues();
                        // The stored name is the groupName echoed by the server, not the typed
                        // text; a reply without that key throws and ends in the generic toast
                        // without touching the database.
                        values.put("recipient_name", json.getString("groupName"));
                        LocalDBHandler db = new LocalDBHandler(GroupProfileEdit.this);
                        db.updateGroupNameChatList(groupId, values);
                        // Closing happens only after the local row is written; on any failure the
                        // activity stays open so the user can try again.
                        finish();
                    } else {
                        // optString falls back to the timeout text when the server gave no
                        // "message".
                        Toast.makeText(GroupProfileEdit.this, json.optString("message", getString(R.string.network_error_timeout)), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(GroupProfileEdit.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileEdit.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("groupId", groupId);
                params.put("accountId", dataUser.get("user_id"));
                params.put("groupName", name);
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                return params;
            }
        };
        // The request is only queued here; the listeners above run later on the main thread, when
        // Volley delivers the result.
        AppController.getInstance().addToRequestQueue(request);
    }
}
