/*
 * Collects an IMEI either from the on-screen field and submit button or from the toolbar search.
 * It posts the IMEI to the IMEI search endpoint with the session access token, and on a true
 * status opens DetailImei with the whole response as the CONTENT extra. A false status shows the
 * server message in a dialog instead. The submit button sends whatever text is in the field, while
 * the toolbar search requires at least 14 characters. onCreate also applies the screenshot
 * privilege as a secure window flag.
 */
package com.sollaro.osmessenger.Activities.imei;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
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
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.LbsMenuViewAdapter;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SearchImei extends CustomBaseActivity implements NavigationView.OnNavigationItemSelectedListener ,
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
     * Created non-cancelable in onCreate; getMesageFromServerQuery shows it and the response and
     * error listeners dismiss it.
     */
    ProgressDialog progressDialog;
    private TextView tv_nik,tv_kk;
    private EditText input_imei,edit_lac;
    private EditText input_lbs;
    private static int CLICK_ACTION_THRESHHOLD = 200;
    private LinearLayout ly_pertama;
    private Button btn_submit;
    private ArrayList list;
    private LbsMenuViewAdapter adapter;
    private LbsMenuViewAdapter adapterSecurity;
    private RelativeLayout relativeLayout_adv;
    private String providers,cid,lac,mcc;
    private long lastTouchDown;
    private TextInputLayout ly_input_lbs;
    /**
     * When onCreate ends, title is always IMEI whatever extras were passed; in this class only the
     * search hint reads it, so the hint is Search By IMEI.
     */
    private  String url,title;
    private SearchView searchView;
    private Spinner sp_provider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_imei);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("TITLE_ACTIVITY");
            // The window title uses the extra before title is overwritten on the next statement.
            setTitle(title+" SEARCH");
        }
        title = "IMEI";

        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        // A malformed privilege string or a missing screenshot key throws and is ignored, leaving
        // FLAG_SECURE unset.
        try {
            JSONObject privilege = new JSONObject(sessionLoginSharedPref.getPrivilage());
            boolean screenshot = privilege.getBoolean("screenshot");
            if(!screenshot){
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }
        }catch (Exception e){

        }
        border = new GradientDrawable();
        progressDialog = new ProgressDialog(SearchImei.this);
        progressDialog.setCancelable(false);
        ly_input_lbs = findViewById(R.id.ly_input_lbs);
        // Both the input_lbs field and its ly_input_lbs wrapper are hidden, leaving the IMEI field
        // as the only input.
        ly_input_lbs.setVisibility(View.GONE);
        listView = (RecyclerView) findViewById(R.id.imei_hasil);
        input_lbs = (EditText) findViewById(R.id.input_lbs);
        input_lbs.setVisibility(View.GONE);
        input_imei = (EditText) findViewById(R.id.input_imei);
        input_imei.setHint("No. IMEI");
        btn_submit = (Button) findViewById(R.id.btn_submit);

        // The button path skips the 14-character check used by the toolbar search, so an empty or
        // short field is still sent to the server.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SearchImei.this,"SUBMIT",Toast.LENGTH_SHORT).show();
                String query = input_imei.getText().toString();
                getMesageFromServerQuery(query);
            }
        });
    }


    @Override
    public void onBackPressed() {
          // Closes the screen directly instead of calling super.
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

        if(id==android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        Log.i("TEXT SEARCH",query);
        int count = query.length();
        // Only the length is checked: 13 characters are rejected with a toast and 14 or more are
        // sent; returning false leaves the SearchView's default submit handling in place.
        if (count < 14){
            Toast.makeText(getApplicationContext(),"Imei Tidak Valid",Toast.LENGTH_SHORT).show();
            return false;
        }
        getMesageFromServerQuery(query);
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        int count = newText.length();
        return true;
    }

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

        sessionSharePref = new SessionLoginSharedPref(this);
        // Session details are re-read on each call, so getParams sends the token stored when this
        // request was created.
        dataSession = sessionSharePref.getUserDetails();
        url = Url.getSearchImei;

        progressDialog.setMessage("Please Wait");
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.i("RESPONSE : ",response);
                    // Dismissed before parsing so that a bad body still leaves the screen usable;
                    // the catch dismisses again, which has no effect on a closed dialog.
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    JSONObject jObj = new JSONObject(response);
                    boolean status = jObj.getBoolean("status");

                    // On success the parsed response is serialized again into CONTENT, and
                    // DetailImei parses it back to read its content array. TITLE_ACTIVITY becomes
                    // that screen's window title with SEARCH appended, giving "IMEI Information
                    // SEARCH".
                    if (status){
                        Intent intent = new Intent(SearchImei.this,DetailImei.class);
                        intent.putExtra("TITLE_ACTIVITY","IMEI Information");
                        intent.putExtra("CONTENT",jObj.toString());
                        startActivity(intent);

                    }else {
                        // A false status shows the server's message text; a missing status or
                        // message key throws into the catch, which only logs.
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
                Log.i("USER LOG : ",query+" clientId : YOUR_CLIENT_ID");
                return param;
            }
        };
        // Each attempt waits 40 000 ms, with Volley's default retry count; a backoff multiplier of
        // 0 keeps each retry at 40 000 ms instead of growing it.
        strReq.setRetryPolicy(new DefaultRetryPolicy(40 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 0f));

        // Goes onto the app-wide Volley queue; Volley delivers responses on the main thread, so
        // the listener can start DetailImei directly.
        AppController.getInstance().addToRequestQueue(strReq);
    }
}
