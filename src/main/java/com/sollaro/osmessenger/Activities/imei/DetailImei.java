/*
 * Shows a list of name/value rows for one IMEI lookup and lets the user run more lookups from the
 * toolbar search. onCreate first applies two session privilege flags: a secure window when
 * screenshots are not allowed, and repeated watermark text when watermark is false. It then fills
 * the RecyclerView from the JSON string passed in the CONTENT extra. A submitted query goes
 * through onQueryTextSubmit to getMesageFromServerQuery, which posts it with the session access
 * token and, on a true status, rebuilds the list from the response in the same way. The
 * progressDialog field is shared by the request code and both Volley listeners, which dismiss it.
 */
package com.sollaro.osmessenger.Activities.imei;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.SettingModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.LbsMenuViewAdapter;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;
import com.google.android.material.navigation.NavigationView;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailImei extends CustomBaseActivity implements NavigationView.OnNavigationItemSelectedListener ,
        SearchView.OnQueryTextListener {


    private String mnc;
    private ClipData myClip;
    private GradientDrawable border;
    private SessionLoginSharedPref sessionLoginSharedPref;
    private SessionLoginSharedPref sessionSharePref;
    private HashMap<String, String> dataSession;
    private HashMap<String, String> dataLocation;
    private TextView hasil;
    private RecyclerView listView;
    private SimpleAdapter simpleAdapter;
    private AVLoadingIndicatorView loadingView;
    /**
     * Created non-cancelable in onCreate, so it must exist before any query is sent;
     * getMesageFromServerQuery shows it and the response and error listeners dismiss it.
     */
    ProgressDialog progressDialog;
    private LinearLayout ly_belakang;
    private TextView watermarking;
    private TextView tv_nik,tv_kk;
    private EditText edit_cid,edit_lac;
    private static int CLICK_ACTION_THRESHHOLD = 200;
    private LinearLayout ly_pertama,ly_watermarking;
    private Button btn_submit;
    /**
     * Holds SettingModel rows built from a content array; each successful response replaces it
     * with a new list.
     */
    private ArrayList list;
    private LbsMenuViewAdapter adapter;
    private LbsMenuViewAdapter adapterSecurity;
    private RelativeLayout relativeLayout_adv;
    private String providers,cid,lac,mcc;
    private long lastTouchDown;
    /**
     * After onCreate, title holds the TITLE_ACTIVITY extra when extras exist and IMEI otherwise;
     * onCreateOptionsMenu reads it for the search hint.
     */
    private  String url,title;
    private SearchView searchView;
    private Spinner sp_provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_imei);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ly_watermarking = (LinearLayout)findViewById(R.id.ly_watermarking);
        // Hidden by default, so the watermark appears only when the privilege check below enables
        // it; a failure before the watermark flag is read leaves it hidden.
        ly_watermarking.setVisibility(View.GONE);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("TITLE_ACTIVITY");
            setTitle(title+" SEARCH");
        }
        // When there are no extras this keeps the hint at IMEI; with extras, title is set again
        // from the bundle further down.
        title = "IMEI";

        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        // A malformed privilege string or a missing key throws and silently skips the rest of this
        // block, so nothing after the failing read is applied.
        try {
            JSONObject privilege = new JSONObject(sessionLoginSharedPref.getPrivilage());
            boolean screenshot = privilege.getBoolean("screenshot");
            if(!screenshot){
                // FLAG_SECURE blocks screenshots and screen recording of this window when the
                // screenshot privilege is false.
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
            boolean  watermark = privilege.getBoolean("watermark");
            if(!watermark){
                ly_watermarking.setVisibility(View.VISIBLE);
                watermarking = findViewById(R.id.txt_watermarking);
                StringBuilder sb = new StringBuilder();
                String username = privilege.getString("case_agent");
                // Repeats case_agent 150 times with a trailing space each time, so a 5-character
                // name gives 150 × 6 = 900 characters of overlay text.
                for (int i = 0; i < 150; i++)
                {
                    sb.append(username);
                    sb.append(" ");
                }
                Log.e("wm", sb.toString());
                watermarking.setText(sb.toString());
            }else {
                ly_watermarking.setVisibility(View.GONE);
            }
        }catch (Exception e){

        }
        border = new GradientDrawable();
        progressDialog = new ProgressDialog(DetailImei.this);
        // Not cancelable, so back presses do not close the dialog while a request is running; only
        // a listener dismisses it.
        progressDialog.setCancelable(false);

        listView = (RecyclerView) findViewById(R.id.imei_hasil);
        ly_pertama = findViewById(R.id.ly_pertama);
        if (bundle != null) {
            title = bundle.getString("TITLE_ACTIVITY");
            // CONTENT is read as a JSON object with a content array of objects that hold name and
            // value strings, which is what SearchImei passes from its response.
            String content = bundle.getString("CONTENT");
            list = new ArrayList<>();
            // A malformed CONTENT, a missing key or any row without name or value throws here, so
            // no adapter is set and the screen shows no rows even if earlier rows were added.
            try {
                JSONObject jsonObject = new JSONObject(content);
                JSONArray array  = jsonObject.getJSONArray("content");
                Log.e("jml",""+array.length());
                list  = new ArrayList<>();
                // An empty array sets no adapter, so nothing is listed.
                if (array.length() != 0){
                    for (int i = 0; i < array.length() ; i++) {
                        JSONObject material = array.getJSONObject(i);
                        // Each row becomes SettingModel(index, value, upper-cased name); for
                        // example the first element with name "model" and value "x" becomes
                        // SettingModel(0, "x", "MODEL").
                        list.add(new SettingModel(i,material.getString("value"),material.getString("name").toUpperCase()));
                    }
                    adapter = new LbsMenuViewAdapter(this, list);
                    listView.setLayoutManager(new LinearLayoutManager(this));
                    listView.setHasFixedSize(true);
                    listView.setItemAnimator(new DefaultItemAnimator());
                    listView.setAdapter(adapter);
                }

            }catch (Exception e){

            }
        }
    }


    @Override
    public void onBackPressed() {
          // Closes the screen directly instead of calling super, returning to whichever activity
          // started it.
          finish();
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search_main);
        // The search field is the action view of the action_search_main item in the main menu;
        // registering this activity as listener routes submits to onQueryTextSubmit.
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint("Search By "+title);
        // The phone input type brings up a numeric phone keypad for the query.
        searchView.setInputType(InputType.TYPE_CLASS_PHONE);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The Up arrow closes the screen, and the call still falls through to super.
        if(id==android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("TEXT SEARCH",query);
        // Only the length is checked: 13 characters are rejected with a toast and 14 or more are
        // sent, with no check that they are digits. Returning false leaves the SearchView's
        // default submit handling in place.
        int count = query.length();
        if (count < 14){
            Toast.makeText(getApplicationContext(),"Imei Tidak Valid",Toast.LENGTH_SHORT).show();
            return false;
        }
        getMesageFromServerQuery(query);
        // Drops focus from the search field once the request is queued.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        int count = newText.length();
        return true;
    }

    /**
     * Shows the message in a modal dialog titled Result that the back key cannot dismiss; only the
     * Yes button closes it.
     */
    private void alertD(String message)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle("Result");

        // set dialog message
        alertDialogBuilder
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private void getMesageFromServerQuery(final String query){

        // Session details are re-read on each call, so getParams sends the token stored when this
        // request was created.
        sessionSharePref = new SessionLoginSharedPref(this);
        dataSession = sessionSharePref.getUserDetails();
        url = Url.getSearchImei;

        progressDialog.setMessage("Please Wait");
        // Shown before queuing; the listeners below are where it gets dismissed.
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.i("RESPONSE : ",response);
                    // Dismissed before parsing so that a bad body still leaves the screen usable;
                    // the catch dismisses again, which has no effect on a dialog that is already
                    // closed.
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    JSONObject jObj = new JSONObject(response);
                    boolean status = jObj.getBoolean("status");

                    // A false status shows the server's message text; a missing status or message
                    // key throws into the catch, which only logs.
                    if (status){
                        ly_pertama.setVisibility(View.VISIBLE);
                        JSONArray array  = jObj.getJSONArray("content");
                        Log.e("jml",""+array.length());
                        list  = new ArrayList<>();
                        // With an empty content array no new adapter is set, so the previous rows
                        // stay visible even though list was replaced.
                        if (array.length() != 0){
                            for (int i = 0; i < array.length() ; i++) {
                                JSONObject material = array.getJSONObject(i);
                                list.add(new SettingModel(i,material.getString("value"),material.getString("name").toUpperCase()));
                            }
                            // A fresh adapter and layout manager are attached for each result
                            // instead of updating the existing list.
                            adapter = new LbsMenuViewAdapter(DetailImei.this, list);
                            listView.setLayoutManager(new LinearLayoutManager(DetailImei.this));
                            listView.setHasFixedSize(true);
                            listView.setItemAnimator(new DefaultItemAnimator());
                            listView.setAdapter(adapter);
                        }

                    }else {
                        alertD(jObj.getString("message"));
                    }

                } catch (Exception e) {
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    Log.e("ERROR",e.getMessage());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The user gets no message on error; a timeout only adds its own log line, and the
                // dialog is closed in both cases.
                if (error  instanceof TimeoutError){
                    Log.e("TIME OUT","ULANGI REQUEST");

                }
                if (progressDialog != null){
                    progressDialog.dismiss();

                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> param = new HashMap<String, String>();
                param.put("imei", query);
                param.put("clientId", "YOUR_CLIENT_ID");
                param.put("accessToken", dataSession.get("access_token"));
                Log.i("USER LOG : ","clientId : YOUR_CLIENT_ID");
                return param;
            }
        };
        // Each attempt waits 40 000 ms, with Volley's default retry count; a backoff multiplier of
        // 0 keeps each retry at 40 000 ms instead of growing it.
        strReq.setRetryPolicy(new DefaultRetryPolicy(40 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));

        // Goes onto the app-wide Volley queue; Volley delivers responses on the main thread, so
        // the listeners can update views directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
