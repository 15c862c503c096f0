/*
 * Shows the LBS replies as a list and, when a reply is tapped, its cell details in a second pane
 * of the same screen. The last stored list is shown from SessionLoginSharedPref first, and then
 * the server is asked again. A successful reply stores each reply's details under its lbsId, then
 * stores and shows the whole list. showDetail reads only the stored details, so it makes no
 * network call. Back steps from the detail pane to the list before it closes the screen.
 */
package com.sollaro.osmessenger.Activities.Lbs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.SettingModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.CgiMenuViewAdapter;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The LBS replies from the server. The list is kept with SessionLoginSharedPref.updateListLbs and
 * the cell details (cgi) of each reply with updateDetailLbs under its lbsId, so the last list shows
 * at once and a tap shows the stored details. The list is fetched again on open and on every
 * "incoming_balasan" broadcast (sent by MyFirebaseMessagingService for a type 911 push).
 */
public class LbsActivity extends CustomBaseActivity {

    private SessionLoginSharedPref session;
    private ListView listView;
    private TextView emptyText;
    /**
     * Two panes of one layout, of which only one is visible at a time.
     */
    private View lyList, lyDetail;
    private TextView detailTitle;
    private RecyclerView detailView;

    private final BroadcastReceiver balasanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every incoming reply broadcast triggers a full fetch of the list, not a partial
            // update.
            getLbsFromServer();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lbs);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String title = getIntent().getStringExtra("TITLE_ACTIVITY");
        // The title from the Intent is used when one is given, and the default title otherwise.
        setTitle(title != null ? title : getString(R.string.lbs_title));

        session = new SessionLoginSharedPref(this);

        listView = findViewById(R.id.lbs_list);
        emptyText = findViewById(R.id.lbs_empty);
        lyList = findViewById(R.id.lbs_ly_list);
        lyDetail = findViewById(R.id.lbs_ly_detail);
        detailTitle = findViewById(R.id.lbs_detail_title);
        detailView = findViewById(R.id.lbs_detail);
        detailView.setLayoutManager(new LinearLayoutManager(this));

        // The stored list is shown before the network answers, so the screen is not empty while it
        // loads.
        showList(session.getListLbs());

        LocalBroadcastManager.getInstance(this).registerReceiver(balasanReceiver, new IntentFilter("incoming_balasan"));
        getLbsFromServer();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(balasanReceiver);
        super.onDestroy();
    }

    /** Back from the details goes to the list; back from the list closes the screen. */
    @Override
    public void onBackPressed() {
        if (lyDetail.getVisibility() == View.VISIBLE) {
            lyDetail.setVisibility(View.GONE);
            lyList.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    private void getLbsFromServer() {
        final HashMap<String, String> user = session.getUserDetails();
        StringRequest request = new StringRequest(Request.Method.POST, Url.getLbsList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("error").equals("false")) {
                        JSONArray lbs = json.getJSONArray("lbs");
                        for (int i = 0; i < lbs.length(); i++) {
                            JSONObject item = lbs.getJSONObject(i);
                            // Details are saved one reply at a time before the list itself. If a
                            // later item lacks a key, the details saved before it stay stored
                            // while the list is left unchanged.
                            session.updateDetailLbs(item.getJSONArray("cgi").toString(), item.getString("lbsId"));
                        }
                        // The list is stored before it is shown, so the next opening of the screen
                        // shows the same rows.
                        session.updateListLbs(lbs.toString());
                        showList(lbs.toString());
                    } else {
                        Toast.makeText(LbsActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(LbsActivity.this, R.string.network_error_timeout, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LbsActivity.this, R.string.network_error_timeout, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("accountId", user.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", user.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /** One row per reply: the target with its time, and the message. */
    private void showList(String listLbs) {
        // Kept in the same order as rows, so a tapped position gives that reply's lbsId and
        // target.
        final List<String[]> replies = new ArrayList<>();
        List<Map<String, String>> rows = new ArrayList<>();
        try {
            // A list that was never stored is read as an empty array.
            JSONArray lbs = new JSONArray(listLbs == null ? "[]" : listLbs);
            for (int i = 0; i < lbs.length(); i++) {
                JSONObject item = lbs.getJSONObject(i);
                replies.add(new String[]{item.getString("lbsId"), item.getString("target")});
                Map<String, String> row = new HashMap<>();
                row.put("title", item.getString("target") + " (" + item.getString("created_at") + ")");
                row.put("detail", item.getString("message"));
                rows.add(row);
            }
        } catch (Exception e) {
        }
        listView.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        emptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showDetail(replies.get(position)[0], replies.get(position)[1]);
            }
        });
    }

    /** The stored cell details of one reply, one name/value row each. */
    private void showDetail(String lbsId, String target) {
        List<SettingModel> cgi = new ArrayList<>();
        try {
            // Details that are missing or cannot be parsed give an empty list, and the detail pane
            // still opens.
            JSONArray array = new JSONArray(session.getDetailLbs(lbsId));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                cgi.add(new SettingModel(i, item.getString("name"), item.getString("value")));
            }
        } catch (Exception e) {
        }
        detailTitle.setText(target);
        detailView.setAdapter(new CgiMenuViewAdapter(this, cgi));
        // The detail pane replaces the list pane; onBackPressed swaps them back.
        lyList.setVisibility(View.GONE);
        lyDetail.setVisibility(View.VISIBLE);
    }
}
