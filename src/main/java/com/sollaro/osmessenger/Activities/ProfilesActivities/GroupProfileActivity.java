/*
 * Shows one chat group's profile (name, picture, member count and member list) and lets the user
 * act on the group through server calls. Each onStart calls getProfileGroup, which posts the group
 * id, the user's id and the session access token. The response fills the views and the shared
 * list/adapter pair, and sets memberAccountTipe. That value decides which options-menu items
 * appear and whether long-pressing a member row opens a context menu. Setting the burn duration,
 * promoting or demoting, removing a member and leaving the group each post their own Volley
 * request, and they share one progress dialog.
 */
package com.sollaro.osmessenger.Activities.ProfilesActivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.Activities.GroupChatActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.GroupMemberModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;
import com.sollaro.osmessenger.Ui.CustomView.ContextMenuRecyclerView;
import com.sollaro.osmessenger.Ui.ViewAdapter.GroupMemberListViewAdapter;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are set in onCreate and then refreshed by server responses. The list and the adapter hold
 * the same ArrayList, so clearing or adding to list and then calling notifyDataSetChanged redraws
 * the member rows.
 */
public class GroupProfileActivity extends CustomBaseActivity {
    private ContextMenuRecyclerView recyclerView;
    private CircleImageView profileImage;
    private TextView namaGroup, memberSize;
    private ProgressDialog progressDialog;
    /**
     * groupId, profileImageUrl and groupName start from the intent extras and are overwritten by
     * each successful profile response; userID comes from the stored login session.
     */
    private String groupId, profileImageUrl, groupName, userID;
    private LocalDBHandler db;
    /**
     * Context menu positions index straight into this list, so it must stay in the order the
     * adapter shows.
     */
    private List<GroupMemberModel> list;
    private GroupMemberListViewAdapter adapter;
    private HashMap<String, String> dataLoginSession;
    private SessionLoginSharedPref sessionLoginSharedPref;
    private ImageLoader imageLoader;
    private GroupMemberModel model;
    /**
     * Comma-joined accountIds from the last profile load, for example "5,8,9". It is handed to
     * AddNewMemberActivity and stays empty until a load returns at least one member.
     */
    private String memberIdList = "";
    /**
     * The current user's own member type, as returned by the server. 0 hides the admin menu items
     * and the context menu; any other value shows them. Before the first response it is 0, so the
     * screen starts in the restricted mode.
     */
    private int memberAccountTipe = 0;
    /**
     * Hidden at start and whenever a load begins; made visible when the profile request fails so
     * the user can press retry.
     */
    private LinearLayout retryLayout;
    private Button retry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // The privilege JSON stored in the session controls screen capture. When its "screenshot"
        // flag is false, FLAG_SECURE stops the window from being captured. Any exception here,
        // such as a missing key or unparsable JSON, is swallowed, and the window keeps its default
        // flags.
        try{

            sessionLoginSharedPref = new SessionLoginSharedPref(this);
            JSONObject privilage = new JSONObject(sessionLoginSharedPref.getPrivilage());
            if (!privilage.getBoolean("screenshot")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }catch(Exception ex){

        }

        recyclerView = (ContextMenuRecyclerView) findViewById(R.id.recycelerViewGroupMemberEditGroup);
        namaGroup = (TextView) findViewById(R.id.profileGroupName);
        memberSize= (TextView) findViewById(R.id.profileGroupCountMember);
        profileImage = (CircleImageView) findViewById(R.id.profileGroupPic);
        retryLayout = (LinearLayout) findViewById(R.id.loadingRetryLayout);
        retry = (Button) findViewById(R.id.retryGetmessageGroup);
        retryLayout.setVisibility(View.GONE);

        list = new ArrayList<>();
        // The adapter receives the same list instance that getProfileGroup, updateStatus and
        // removeMember later change.
        adapter = new GroupMemberListViewAdapter(this, list);

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Registering the recycler view makes a long press on a row call onCreateContextMenu.
        // ContextMenuRecyclerView supplies the row position in RecyclerViewContextMenuInfo.
        registerForContextMenu(recyclerView);

        db = new LocalDBHandler(this);


        // Extras may be absent. In that case groupId, profileImageUrl and groupName stay null
        // until a profile response sets them, and the first request sends a null groupId.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            groupId = bundle.getString("groupId");
            profileImageUrl = bundle.getString("groupProfilePic");
            groupName = bundle.getString("groupName");
        }


        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        // The session map supplies user_id here and access_token for every request this screen
        // posts.
        dataLoginSession = sessionLoginSharedPref.getUserDetails();

        userID = dataLoginSession.get("user_id");

        // One non-cancelable dialog serves every request. getProfileGroup never shows it but
        // dismisses it, which also covers a dialog left open by removeMember's reload.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying just reruns the profile load, which hides the retry layout again first.
                getProfileGroup();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The image loader must be set before getProfileGroup, because its response passes it to
        // setImageUrl. Reloading on every onStart also picks up changes made on the edit or
        // add-member screens.
        imageLoader = AppController.getInstance().getImageLoader();
        getProfileGroup();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The leave item is visible in both branches; add member, edit, and burn duration appear
        // only for a non-zero member type.
        if (memberAccountTipe == 0) {
            menu.findItem(R.id.action_add_member_group).setVisible(false);
            menu.findItem(R.id.action_to_edit_group).setVisible(false);
            menu.findItem(R.id.action_out_member_group).setVisible(true);
            menu.findItem(R.id.action_set_to_burn_group).setVisible(false);
        }else {
            menu.findItem(R.id.action_add_member_group).setVisible(true);
            menu.findItem(R.id.action_to_edit_group).setVisible(true);
            menu.findItem(R.id.action_out_member_group).setVisible(true);
            menu.findItem(R.id.action_set_to_burn_group).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Invalidating on every open makes onPrepareOptionsMenu run again with the latest
        // memberAccountTipe, so a type that arrived after the menu was first built is applied.
        invalidateOptionsMenu();

        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        Log.e("id", id + "");


        // Up reopens GroupChatActivity with CLEAR_TOP, so an existing instance below this one is
        // brought forward. The extras use that screen's keys, and the picture URL is built from
        // urlGetGroupPicProfile plus groupId.
        if (id == android.R.id.home) {
            Intent intent = new Intent(this, GroupChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("recipient_id", groupId);
            intent.putExtra("profil_pic", Url.urlGetGroupPicProfile + groupId);
            intent.putExtra("recipient_name", groupName);
            startActivity(intent);
            finish();
        }

        if (id == R.id.action_add_member_group){
            Intent intent = new Intent(this, AddNewMemberActivity.class);
            intent.putExtra("groupId", groupId);
            // The add-member screen receives the comma-joined ids of the current members from the
            // last profile load.
            intent.putExtra("memberId", memberIdList);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_to_edit_group){
            Intent intent = new Intent(this, GroupProfileEdit.class);
            intent.putExtra("groupId", groupId);
            // profileImageUrl holds the raw picture path from the server, without Url.baseUrl, so
            // the edit screen gets the same form the server sent.
            intent.putExtra("groupProfilePic", profileImageUrl);
            intent.putExtra("groupName", groupName);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_out_member_group){
            leaveGroup();
            return true;
        }

        if (id == R.id.action_set_to_burn_group){
            // The dialog shows these labels, and the switch below maps each label to the minute
            // string sent to the server. Each case must match a label exactly, or choosing that
            // label sends nothing.
            final List<String> burnTime = new ArrayList<>();
            burnTime.add("Disable");
            burnTime.add("30 Minute");
            burnTime.add("45 Minute");
            burnTime.add("60 Minute");
            burnTime.add("90 Minute");

            final ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, android.R.id.text1, burnTime);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Burn message duration");
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped row index. For example, index 2 is "45 Minute" and
                    // results in setBurn("45"); "Disable" sends "0".
                    switch (burnTime.get(which)){
                        case "Disable":
                            setBurn("0");
                            break;
                        case "30 Minute":
                            setBurn("30");
                            break;
                        case "45 Minute":
                            setBurn("45");
                            break;
                        case "60 Minute":
                            setBurn("60");
                            break;
                        case "90 Minute":
                            setBurn("90");
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the chosen burn duration in minutes for the current group. On error "false", the toast
     * follows the server's "burn" field, not the requested value. Any other error value only
     * closes the dialog, with no toast. Unparsable JSON and network failures show the
     * network-error toast.
     */
    private void setBurn(final String time){
        progressDialog.setMessage("Updating group setting");
        progressDialog.show();

        final String url = Url.setToGroupBurn;


        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    progressDialog.dismiss();
                    JSONObject object = new JSONObject(response);
                    if (object.getString("error").equals("false")) {
                        if (object.getString("burn").equals("false")){
                            Toast.makeText(GroupProfileActivity.this, "Burn message off", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(GroupProfileActivity.this, "Burn message on", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch(JSONException e){
                    Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> param = new HashMap<>();
                param.put("groupId", groupId);
                param.put("accessToken", dataLoginSession.get("access_token"));
                param.put("clientId", "1767");
                param.put("burnTime",  time);
                return param;
            }
        };

        AppController
                .getInstance()
                .addToRequestQueue(request);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only users with a non-zero member type get the context menu items. For others the menu
        // stays empty, so a long press shows nothing.
        if (memberAccountTipe != 0) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.group_profile_context_menu, menu);

            ContextMenuRecyclerView.RecyclerViewContextMenuInfo info =
                    (ContextMenuRecyclerView.RecyclerViewContextMenuInfo)menuInfo;
            int positionInListView = info.position;
            menu.setHeaderTitle("Option");

        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The position in the menu info is the long-pressed row and indexes list directly.
        ContextMenuRecyclerView.RecyclerViewContextMenuInfo info =
                (ContextMenuRecyclerView.RecyclerViewContextMenuInfo)item.getMenuInfo();

        if (id == R.id.action_remove_member_group) {
            // The user's own row is found by comparing the row's accountId with the session user
            // id. Removing it is refused here, and leaving goes through the options menu instead.
            if (list.get(info.position).getAccountId().equals(userID)){
               Toast.makeText(this, "Please use leave 'group menu' if you want to leave this group", Toast.LENGTH_LONG).show();
            }else {
                removeMember(list.get(info.position).getMemberId(), info.position);
            }
            return true;
        }

        if (id == R.id.action_set_member_to_admin) {
            // memberType is stored as a string and parsed with Integer.valueOf. Promotion goes
            // ahead only from type 0. updateStatus then uses that same type to choose the promote
            // endpoint.
            if (Integer.valueOf(list.get(info.position).getMemberType()) == 0) {
                updateStatus(list.get(info.position).getMemberId(), Integer.valueOf(list.get(info.position).getMemberType()), info.position);
            }else {
                Toast.makeText(this, "This member already set as admin", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        if (id == R.id.action_set_admin_to_member) {
            // Demotion goes ahead only from type 1. A type other than 0 or 1 gets a toast from
            // both the promote and demote items.
            if (Integer.valueOf(list.get(info.position).getMemberType()) == 1) {
                updateStatus(list.get(info.position).getMemberId(), Integer.valueOf(list.get(info.position).getMemberType()), info.position);
            }else {
                Toast.makeText(this, "This member already set as regular member", Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back reopens the group chat with the same extras and CLEAR_TOP flag as the Up button.
        Intent intent = new Intent(this, GroupChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("recipient_id", groupId);
        intent.putExtra("profil_pic", Url.urlGetGroupPicProfile + groupId);
        intent.putExtra("recipient_name", groupName);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the group header and members in one POST. On error "false", it stores the caller's
     * member type, the group id and name, and the picture. The picture is drawn from Url.baseUrl
     * plus the path, while only the raw path is kept. Members are replaced only when the array is
     * non-empty; an empty array leaves the previous rows, name and count on screen. A non-"false"
     * error, a JSON exception or a network error dismisses the dialog and shows the retry layout.
     */
    private void getProfileGroup() {
        retryLayout.setVisibility(View.GONE);

        final String url = Url.getGroupProfileAndMember;

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("error").equals("false")) {
                        // The server sends the member type as a string, which is parsed to an int
                        // here. Any non-zero result switches the menus to admin mode the next time
                        // they are prepared.
                        memberAccountTipe =Integer.valueOf(jsonObject.getString("accountIdMemberType"));

                        groupName = jsonObject.getString("groupName");
                        groupId = jsonObject.getString("groupId");
                        profileImage.setImageUrl(Url.baseUrl+jsonObject.getString("groupProfilePic"), imageLoader);
                        profileImageUrl = jsonObject.getString("groupProfilePic");

                        JSONArray jsonArray = jsonObject.getJSONArray("groupMember");

                        if(jsonArray.length() != 0){
                            // The list and memberIdList are reset only after a non-empty array has
                            // arrived, so a reload rebuilds them from scratch instead of appending
                            // to old data.
                            list.clear();
                            memberIdList = "";

                            for (int i=0; i < jsonArray.length(); i++){
                                JSONObject data = jsonArray.getJSONObject(i);

                                model = new GroupMemberModel(data.getString("memberId"),
                                        data.getString("accountId"),
                                        data.getString("memberType"),
                                        data.getString("userFullname"),
                                        data.getString("timeAgo"),
                                        Url.baseUrl+data.getString("memberProfilePic"));

                                // A comma goes after every id except the last. For accountIds 5, 8
                                // and 9 the loop builds "5,8,9".
                                if (i == jsonArray.length()-1) {
                                    memberIdList += data.getString("accountId");
                                }else {
                                    memberIdList += data.getString("accountId")+ ",";
                                }
                                list.add(model);
                            }

                            // capitalizeFully lowercases and then capitalizes each word, so "my
                            // TEAM" shows as "My Team".
                            namaGroup.setText(WordUtils.capitalizeFully(groupName));
                            // The count shown is the server's memberSize field, not list.size().
                            memberSize.setText(jsonObject.getString("memberSize") + " Member");
                            progressDialog.dismiss();
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    retryLayout.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                }
                retryLayout.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Once the first response has arrived, the id posted here is the one the server
                // returned, not the intent extra.
                params.put("groupId", groupId);
                params.put("accountId", userID);
                params.put("clientId", "1767");
                params.put("accessToken", dataLoginSession.get("access_token"));

                return params;
            }
        };

        AppController
                .getInstance()
                .addToRequestQueue(strReq);
    }

    /**
     * memberType is the row's current type. 0 posts to the promote endpoint, and any other value
     * posts to the demote endpoint. On success the row's type is replaced with the server's
     * memberType. The adapter is notified after any parsed response or JSON error, but not after a
     * network error.
     */
    private void updateStatus(final String memberId, int memberType, final int position) {
        progressDialog.setMessage("Update data");
        progressDialog.show();

        String url = "";
        if (memberType == 0){
            url = Url.setMemberToAdmin;
        }else {
            url = Url.setAdminToMember;
        }

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    if (object.getString("error").equals("false")) {
                        progressDialog.dismiss();
                        // position was captured when the context item was chosen, so it assumes
                        // the list has not been reloaded or reordered while the request was in
                        // flight.
                        list.get(position).setMemberType(object.getString("memberType"));
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> param = new HashMap<>();
                param.put("groupId", groupId);
                param.put("memberId", memberId);
                param.put("clientId", "1767");
                param.put("accessToken", dataLoginSession.get("access_token"));
                return param;
            }
        };

        AppController
                .getInstance()
                .addToRequestQueue(request);
    }

    /**
     * Removes another member by memberId. On success the row at position is dropped locally first
     * so it disappears at once, and then the full profile reload runs. Failures of any kind only
     * dismiss the dialog and show the network-error toast.
     */
    private void removeMember(final String memberId, final int position) {
        progressDialog.setMessage("Update data");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Url.setRemoveFromGroup, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try{
                    JSONObject object = new JSONObject(response);
                    if (object.getString("error").equals("false")) {
                        progressDialog.dismiss();
                        // list.remove(int) shifts every later row up by one. Any context positions
                        // captured before this call no longer match after it.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        // reloaded so the member count and the ids kept from add-member are current
                        getProfileGroup();
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                    }
                }catch(JSONException e){
                    progressDialog.dismiss();
                    Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> param = new HashMap<>();
                param.put("groupId", groupId);
                param.put("memberId", memberId);
                param.put("clientId", "1767");
                param.put("accessToken", dataLoginSession.get("access_token"));
                return param;
            }
        };
        AppController
                .getInstance()
                .addToRequestQueue(request);
    }

    /**
     * Leaves the group as the session user. On success the group's chat-list entry in the local
     * database is given delete status 1. Then MainActivity starts with NEW_TASK and CLEAR_TASK,
     * which clears the task so neither this screen nor the group chat can be returned to.
     */
    private void leaveGroup() {
        progressDialog.setMessage("Update data");
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Url.setLeaveFromGroup, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject object = new JSONObject(response);
                    if (object.getString("error").equals("false")) {
                        progressDialog.dismiss();
                        // The local database is opened just for this one update and closed right
                        // after.
                        db.open();
                        db.updateChatListDeleteStatus(groupId, 1);
                        db.close();
                        Intent intent = new Intent(GroupProfileActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }else {
                        progressDialog.dismiss();
                        Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                    }
                }catch(JSONException e){
                    progressDialog.dismiss();
                    Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(GroupProfileActivity.this, "Network error, cannot change setting", Toast.LENGTH_SHORT).show();

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> param = new HashMap<>();
                param.put("groupId", groupId);
                // Leaving posts the user's accountId, while removal and role changes post a
                // memberId taken from the list.
                param.put("accountId", userID);
                param.put("clientId", "1767");
                param.put("accessToken", dataLoginSession.get("access_token"));
                return param;
            }
        };
        AppController
                .getInstance()
                .addToRequestQueue(request);
    }
}
