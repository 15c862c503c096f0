/*
 * Builds the member list shown on the group creation screen from three parallel "|"-joined extras.
 * Create checks the name and then sends one Volley POST. A successful reply gives the new group's
 * id, name and chat-list id; these are stored as a local chat-list row, and GroupChatActivity is
 * opened in place of this screen. A failed request, a server error or a reply that cannot be
 * parsed only shows a toast and leaves the screen open.
 */
package com.sollaro.osmessenger.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.CreateGroupSelectedMemberModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.CreateGroupSelectedMemberViewAdapter;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members picked in SelectMemberGroupActivity (extras setGroupMemberName/ID/Email, each
 * "|"-joined with a trailing "|") and a group name; creates the group on the server, stores its
 * chat list row and opens its chat.
 */
public class CreateGroupActivity extends CustomBaseActivity {
    private EditText groupNameInput;
    private ProgressDialog progressDialog;
    private HashMap<String, String> dataUser;
    /**
     * Kept exactly as received, trailing "|" included, and sent as memberId.
     */
    private String memberIds = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        groupNameInput = findViewById(R.id.create_group_name);
        Button create = findViewById(R.id.btn_create_group);
        RecyclerView recyclerView = findViewById(R.id.create_group_member_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        dataUser = new SessionLoginSharedPref(this).getUserDetails();

        List<CreateGroupSelectedMemberModel> list = new ArrayList<>();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("setGroupMemberID") != null) {
            memberIds = extras.getString("setGroupMemberID");
            // Without a limit, split drops the trailing empty piece, while names and emails are
            // split with -1 and keep it. For "a|b|" the ids are [a, b], and "x|y|" gives names [x,
            // y, ""], so indexes still line up.
            String[] ids = memberIds.split("\\|");
            String[] names = String.valueOf(extras.getString("setGroupMemberName")).split("\\|", -1);
            String[] emails = String.valueOf(extras.getString("setGroupMemberEmail")).split("\\|", -1);
            for (int i = 0; i < ids.length; i++) {
                // Empty ids, such as the middle piece of "a||b", are skipped. A name or email
                // array shorter than the ids gives "" for that member.
                if (!ids[i].isEmpty()) {
                    list.add(new CreateGroupSelectedMemberModel(ids[i],
                            i < names.length ? names[i] : "", i < emails.length ? emails[i] : ""));
                }
            }
        }
        recyclerView.setAdapter(new CreateGroupSelectedMemberViewAdapter(this, list));

        create.setOnClickListener(v -> {
            String name = groupNameInput.getText().toString().trim();
            // The name is trimmed first, so a name of only spaces counts as missing and no request
            // is sent.
            if (name.isEmpty()) {
                groupNameInput.setError(getString(R.string.group_name_required));
            } else {
                createGroup(name);
            }
        });
    }

    private void createGroup(final String name) {
        progressDialog.setMessage(getString(R.string.group_creating));
        // The dialog cannot be cancelled, so only the response or the error callback closes it.
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Url.createGroup, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // The server reports success as the string "false" in "error".
                    if (json.getString("error").equals("false")) {
                        String groupId = json.getString("groupId");
                        String groupName = json.getString("groupName");
                        LocalDBHandler db = new LocalDBHandler(CreateGroupActivity.this);
                        db.open();
                        // The chat-list row is added only when none exists for this group, so a
                        // repeated reply does not add a second row.
                        if (!db.isChatListExistByRecipientId(groupId)) {
                            db.setChatList(json.getString("chatListId"), dataUser.get("user_id"), groupId, groupName,
                                    "", 1, "", json.getString("dateCreated"), 0, "", 0, 0);
                        }
                        db.close();
                        Intent intent = new Intent(CreateGroupActivity.this, GroupChatActivity.class);
                        intent.putExtra("recipient_id", groupId);
                        intent.putExtra("recipient_name", groupName);
                        intent.putExtra("profil_pic", Url.urlGetGroupPicProfile + groupId);
                        startActivity(intent);
                        // This screen is closed so that Back from the new chat does not return to
                        // it.
                        finish();
                    } else {
                        // The server's message is shown when it sends one, and the generic network
                        // text otherwise.
                        Toast.makeText(CreateGroupActivity.this, json.optString("message", getString(R.string.network_error_timeout)), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(CreateGroupActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(CreateGroupActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("groupName", name);
                params.put("memberId", memberIds);
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
