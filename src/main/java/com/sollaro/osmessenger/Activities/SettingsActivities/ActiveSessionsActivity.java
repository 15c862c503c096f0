/*
 * Shows the account's active login sessions fetched from the server: the entry whose access token
 * matches the stored login token fills the header views for this device, and every other entry
 * becomes a row in a RecyclerView. Tapping a row asks for confirmation and then posts a request to
 * end that one session, while the terminate-all link posts a separate request and empties the list
 * on success. The list field is the same object the adapter displays, so loads and removals change
 * it in place and then notify the adapter. All three requests go through the app's shared Volley
 * queue and share one non-cancelable progress dialog. Their form fields come from the stored user
 * details.
 */
package com.sollaro.osmessenger.Activities.SettingsActivities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.ActiveSessionModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ActiveSessionViewAdapter;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.DateChatFormater;
import com.sollaro.osmessenger.Utilities.RecyclerItemClickListener;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveSessionsActivity extends CustomBaseActivity{

    /**
     * Read once in onCreate; its "user_id" and "access_token" entries become accountId and
     * accessToken in every request, and access_token also picks out this device's own session in
     * the server's list.
     */
    private HashMap<String, String> dataUser;
    private TextView deviceName, ip, currentTime, version, terminateAll;
    private RecyclerView activeSessions;
    private SessionLoginSharedPref dataLogin;
    private ProgressDialog progressDialog;
    private ActiveSessionViewAdapter adapter;
    /**
     * Handed to the adapter below, so it must only be cleared, filled or trimmed in place;
     * assigning a new list here would leave the adapter drawing the old one.
     */
    private List<ActiveSessionModel> list;
    /**
     * Holds only the last row built by the load loop; nothing else reads it.
     */
    private ActiveSessionModel model;
    private String firebaseRegID;
    private Button retry;
    /**
     * A second instance, used only to read the screenshot privilege; dataLogin supplies the user
     * details.
     */
    private SessionLoginSharedPref sessionLoginSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_active_sessions);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Mendapatkan privilege jika false maka tidak bisa melakukan screenshot
        try {
            sessionLoginSharedPref = new SessionLoginSharedPref(this);
            // FLAG_SECURE stops screenshots and display on non-secure screens; any failure reading
            // or parsing the privilege JSON lands in the empty catch, leaving the flag unset and
            // the screen loading normally.
            JSONObject dataPrivilege = new JSONObject(sessionLoginSharedPref.getPrivilage());
            if(!dataPrivilege.getBoolean("screenshot")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {}

        deviceName = (TextView)findViewById(R.id.active_session_device_name_current);
        ip = (TextView)findViewById(R.id.active_session_ip_current);
        currentTime = (TextView)findViewById(R.id.active_session_last_access_current);
        terminateAll = (TextView)findViewById(R.id.terminateAllSession);
        activeSessions = (RecyclerView)findViewById(R.id.recyclerViewActiveSessions);
        retry = (Button)findViewById(R.id.retryGetSession);
        version = (TextView)findViewById(R.id.active_session_version_current);
        // Stays hidden until a load fails; a later successful load hides it again.
        retry.setVisibility(View.GONE);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ActiveSessionsActivity.this);
        // Auto-measure on and nested scrolling off make the RecyclerView size itself to its rows
        // instead of scrolling on its own.
        linearLayoutManager.setAutoMeasureEnabled(true);
        activeSessions.setLayoutManager(linearLayoutManager);
        activeSessions.setNestedScrollingEnabled(false);
        activeSessions.setItemAnimator(new DefaultItemAnimator());
        activeSessions.setHasFixedSize(true);
        dataLogin = new SessionLoginSharedPref(this);
        dataUser = dataLogin.getUserDetails();
        list = new ArrayList<ActiveSessionModel>();
        // The cast holds because list was created as an ArrayList just above.
        adapter = new ActiveSessionViewAdapter(ActiveSessionsActivity.this, (ArrayList<ActiveSessionModel>) list);
        activeSessions.setAdapter(adapter);
        progressDialog = new ProgressDialog(this);
        // Not cancelable, so each request keeps it up until one of its callbacks dismisses it;
        // every success and failure path below does so.
        progressDialog.setCancelable(false);
        activeSessions.addOnItemTouchListener(new RecyclerItemClickListener(this, activeSessions, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ActiveSessionsActivity.this);
                builder.setMessage("Terminate this session?")
                        .setTitle("OS Messenger")
                        .setCancelable(false)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // position is the row index at tap time, and the target
                                        // token is read from list at that index only when OK is
                                        // pressed.
                                        setTerminateSession(list.get(position).getAccessToken(), position);
                                    }
                                })
                        .setNegativeButton("CANCEL",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                });
                AlertDialog alert = builder.create();
                alert.show();
            }

            @Override
            public void onItemLongClick(int position) {
            }
        }));

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reruns the full load, including the progress dialog and the header views.
                getActiveSession();
            }
        });

        terminateAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTerminateAllSession();
            }
        });

        // The Firebase registration id comes from the "Messenger" preferences. It is empty when
        // none has been stored (Volley refuses a null value), and is sent as currentFirebaseToken
        // by both terminate requests.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Messenger", MODE_PRIVATE);
        firebaseRegID = pref.getString("regId", "");

        // The first load runs once all views, the adapter and firebaseRegID are ready, because the
        // callbacks and getParams read them.
        getActiveSession();

    }

    /**
     * Posts the caller's own credentials plus targetAccessToken, the token of the session to end.
     * Only a JSON reply whose "error" reads "false" removes the row at position. Any other value,
     * a parse failure, any other exception or a network error shows the same toast and leaves the
     * list unchanged.
     */
    private void setTerminateSession(final String accessToken, final int position) {
        progressDialog.setMessage("Terminating sessions");
        progressDialog.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.setTerminateOneSession, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getString("error").equals("false")) {
                        progressDialog.dismiss();
                        // Removal is by index, so position must still match the row that was
                        // tapped; notifyDataSetChanged then redraws every row.
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                params.put("targetAccessToken", accessToken);
                params.put("currentFirebaseToken", firebaseRegID);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Same request shape as a single termination but with no targetAccessToken. On success only
     * the list of other sessions is cleared; the header views for this device are left as they
     * were.
     */
    private void setTerminateAllSession() {
        progressDialog.setMessage("Terminate Sessions");
        progressDialog.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.setTerminateAllSession, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getString("error").equals("false")) {
                        progressDialog.dismiss();
                        list.clear();
                        adapter.notifyDataSetChanged();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ActiveSessionsActivity.this, "Cannot terminate this session, please try again", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                params.put("currentFirebaseToken", firebaseRegID);
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Posts accountId, clientId and accessToken and expects a JSON object with "error" and an
     * "activeSession" array. Each entry needs accessToken, updated_at, ip, device_name and
     * app_version. getString throws JSONException on a missing key, so one bad entry makes the
     * whole load count as failed, with the retry button shown.
     */
    private void getActiveSession() {
        progressDialog.setMessage("Getting active sessions");
        progressDialog.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.getActiveSessionList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getString("error").equals("false")) {
                        JSONArray activeSessionArray = object.getJSONArray("activeSession");
                        // An empty array skips the rebuild entirely: rows from an earlier load
                        // stay, the adapter is not notified, and only the dialog is dismissed
                        // below.
                        if(activeSessionArray.length() > 0) {
                            list.clear();
                            // Dismissed here and again after the loop; dismissing a dialog that is
                            // no longer showing does nothing.
                            progressDialog.dismiss();
                            for(int i = 0; i < activeSessionArray.length(); i++) {
                                JSONObject session = activeSessionArray.getJSONObject(i);
                                // Example: with stored access_token "T1" and entries T1, T2 and
                                // T3, T1 fills the four header views and the list ends up holding
                                // T2 then T3 in server order.
                                if (session.getString("accessToken").equals(dataUser.get("access_token"))) {
                                    // updated_at is formatted with
                                    // DateChatFormater.getTanggalChatlist for both the header and
                                    // the rows.
                                    currentTime.setText(new DateChatFormater(session.getString("updated_at")).getTanggalChatlist());
                                    ip.setText(session.getString("ip"));
                                    deviceName.setText(session.getString("device_name"));
                                    version.setText(session.getString("app_version"));
                                } else {
                                    model = new ActiveSessionModel(session.getString("ip"), session.getString("device_name"), session.getString("accessToken"), new DateChatFormater(session.getString("updated_at")).getTanggalChatlist(), session.getString("app_version"));
                                    list.add(model);
                                }

                            }
                            // Hides a retry button left visible by an earlier failed attempt.
                            retry.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                        progressDialog.dismiss();
                    } else {
                        // An error answer is a failed load: the dialog goes and the retry button shows.
                        progressDialog.dismiss();
                        retry.setVisibility(View.VISIBLE);
                        // The server's own "message" text is shown, so the reply must carry that
                        // key; if it is missing the JSONException catch shows the timeout text
                        // instead.
                        Toast.makeText(ActiveSessionsActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    retry.setVisibility(View.VISIBLE);
                    // Unparseable replies are reported with the same timeout message as network
                    // errors.
                    Toast.makeText(ActiveSessionsActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    progressDialog.dismiss();
                    retry.setVisibility(View.VISIBLE);
                    Toast.makeText(ActiveSessionsActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                retry.setVisibility(View.VISIBLE);
                Toast.makeText(ActiveSessionsActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

}
