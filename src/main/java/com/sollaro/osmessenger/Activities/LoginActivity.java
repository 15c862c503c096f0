/*
 * Sends a stored session straight to the home screen; otherwise it posts the typed credentials,
 * with device details, to the login URL through the shared Volley queue. On success the response
 * fields are saved into SessionLoginSharedPref, the Sinch client is started for the returned user
 * id and the home screen opens, followed by an update screen when the response names a download. A
 * progress dialog covers the request and is dismissed on every outcome.
 */
package com.sollaro.osmessenger.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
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
 * The launcher. A stored session goes straight on to the home screen; otherwise the user logs in
 * with user name and password, the session is stored, the Sinch client started and the home
 * screen shown.
 */
public class LoginActivity extends CustomBaseActivity {

    private SessionLoginSharedPref session;
    private EditText username, password;
    private TextView message;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionLoginSharedPref(this);
        // With a stored session the layout is never set and the view fields and dialog stay null,
        // so nothing after this return may use them.
        if (session.checkLogin()) {
            goHome();
            return;
        }
        setContentView(R.layout.activity_login);
        username = findViewById(R.id.login_username);
        password = findViewById(R.id.login_password);
        message = findViewById(R.id.login_message);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.login_progress));
        progressDialog.setCancelable(false);
        Button login = findViewById(R.id.btn_login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; a password of spaces passes this check and is
                // sent unchanged.
                if (username.getText().toString().trim().isEmpty()) {
                    username.setError(getString(R.string.password_error_text));
                } else if (password.getText().toString().isEmpty()) {
                    password.setError(getString(R.string.password_error_text));
                } else {
                    login();
                }
            }
        });
    }

    private void login() {
        message.setText("");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, Url.urlLogin, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // Success is decided only by the "error" value, read as text, being "false";
                    // any other value shows the server's "message".
                    if (json.getString("error").equals("false")) {
                        String userId = json.getString("user_id");
                        session.createLoginSession(userId, json.getString("nama"), json.getString("email"),
                                json.getString("no_nrp"), json.getString("profile_pic"), json.getString("access_token"),
                                true, json.getString("phone"));
                        session.updatePrivilage(json.getJSONObject("privilage").toString());
                        if (getSinchServiceInterface() != null) {
                            getSinchServiceInterface().startClient(userId);
                        } else {
                            // Not bound yet: SinchService starts the client for the saved user when it is created.
                            getSharedPreferences("Sinch", MODE_PRIVATE).edit().putString("Username", userId).apply();
                        }
                        goHome();
                        // goHome has already called finish, but the update screen still opens
                        // above the home screen, with the relative path joined to Url.baseUrl.
                        if (json.has("url_download")) {
                            startActivity(new Intent(LoginActivity.this, UpdateVersion.class)
                                    .putExtra("url_download", Url.baseUrl + json.getString("url_download")));
                        }
                    } else {
                        message.setText(json.getString("message"));
                    }
                } catch (JSONException e) {
                    // A missing field or a body that is not JSON lands here and is shown as the
                    // same network message as a failed request.
                    message.setText(getString(R.string.network_error_timeout));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                message.setText(getString(R.string.network_error_timeout));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the POST body, so the fields are read then, not
                // at the click.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username.getText().toString().trim());
                params.put("password", password.getText().toString());
                String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                // ANDROID_ID can be null; an empty string is sent instead.
                params.put("deviceId", deviceId != null ? deviceId : "");
                params.put("deviceName", Build.MANUFACTURER + " " + Build.MODEL);
                params.put("appVersion", appVersion());
                // The push token saved under "regId" in the "Messenger" preferences, or empty when
                // none has been stored.
                params.put("firebaseToken", getSharedPreferences("Messenger", MODE_PRIVATE).getString("regId", ""));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(request);
    }

    /**
     * The app's versionName, or an empty string when it is null or the package lookup fails.
     */
    private String appVersion() {
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Finishing removes the login screen from the back stack, so Back from the home screen does
     * not return to it.
     */
    private void goHome() {
        startActivity(new Intent(this, MainCircleActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is null when onCreate returned early for a stored session; dismissing it
        // avoids leaving its window behind if the screen closes during a request.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
