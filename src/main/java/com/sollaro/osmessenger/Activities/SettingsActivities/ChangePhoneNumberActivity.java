/*
 * Shows the stored phone number in an editable field and, when the trimmed input is not empty,
 * posts it to the change-phone endpoint with the account id and access token. A non-cancelable
 * progress dialog covers the request, and each listener dismisses it. Only a reply whose "error"
 * field reads "false" saves the phone the server returns into the session and closes the screen.
 * Every other outcome shows the same failure toast and keeps the screen open.
 */
package com.sollaro.osmessenger.Activities.SettingsActivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the user's phone number on the server and in the stored session.
 */
public class ChangePhoneNumberActivity extends CustomBaseActivity {

    /**
     * Kept as a field because the success listener writes the new number back through it after the
     * request completes.
     */
    private SessionLoginSharedPref session;
    /**
     * A snapshot of the session taken once in onCreate; the request parameters read the id and
     * token from it, not from the session.
     */
    private HashMap<String, String> dataUser;
    private EditText phone;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.change_phone_title);

        session = new SessionLoginSharedPref(this);
        dataUser = session.getUserDetails();
        phone = findViewById(R.id.change_phone_number);
        phone.setText(dataUser.get(SessionLoginSharedPref.KEY_PHONE));
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        findViewById(R.id.btn_save_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only entry sets an inline error and sends nothing; the
                // value sent is the same trimmed text.
                if (phone.getText().toString().trim().isEmpty()) {
                    phone.setError(getString(R.string.change_phone_empty));
                } else {
                    savePhone(phone.getText().toString().trim());
                }
            }
        });
    }

    private void savePhone(final String number) {
        progressDialog.setMessage(getString(R.string.change_phone_title));
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Url.changePhoneNumber, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("error").equals("false")) {
                        // The session gets the number as the server returned it; if that key is
                        // missing, getString throws and the catch leads to the failure toast.
                        session.updatePhoneNumber(json.getString("phone"));
                        Toast.makeText(ChangePhoneNumberActivity.this, R.string.change_phone_done, Toast.LENGTH_LONG).show();
                        finish();
                        // Returning here keeps the shared failure toast below from also showing on
                        // success.
                        return;
                    }
                } catch (JSONException e) {
                    // reported below
                }
                // Reached when "error" is anything but "false", or when the body is not the
                // expected JSON.
                Toast.makeText(ChangePhoneNumberActivity.this, R.string.change_phone_failed, Toast.LENGTH_LONG).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ChangePhoneNumberActivity.this, R.string.change_phone_failed, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataUser.get("user_id"));
                params.put("phone", number);
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }
}
