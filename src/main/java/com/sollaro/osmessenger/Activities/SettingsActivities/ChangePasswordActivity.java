/*
 * Changes the account password from a form holding the current password, a new password and its
 * repeat. The confirm item in the toolbar menu first checks the form locally: every field must be
 * non-blank, and the new password must be at least six characters after trimming and equal to its
 * repeat. Only then does it post the request. A successful reply closes the screen, and the
 * server's errorCode picks which toast appears.
 */
package com.sollaro.osmessenger.Activities.SettingsActivities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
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

public class ChangePasswordActivity extends CustomBaseActivity {

    /**
     * Read once in onCreate; supplies user_id and access_token to the request.
     */
    HashMap<String, String> dataLoginSession;
    SessionLoginSharedPref loginSession;
    EditText currentPassword, newPassword, repeatNewPassword;
    ProgressDialog progressDialog;
    /**
     * A separate instance used only to read the screenshot privilege; loginSession supplies the
     * user details.
     */
    SessionLoginSharedPref sessionLoginSharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Mendapatkan privilege jika false maka tidak bisa melakukan screenshot
        try {
            sessionLoginSharedPref = new SessionLoginSharedPref(this);
            JSONObject dataPrivilege = new JSONObject(sessionLoginSharedPref.getPrivilage());
            if(!dataPrivilege.getBoolean("screenshot")) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {}

        progressDialog = new ProgressDialog(this);
        // Not cancelable, so it stays up until the response or error callback dismisses it.
        progressDialog.setCancelable(false);
        loginSession = new SessionLoginSharedPref(this);
        dataLoginSession = loginSession.getUserDetails();
        currentPassword = (EditText)findViewById(R.id.old_password);
        newPassword = (EditText)findViewById(R.id.new_password);
        repeatNewPassword = (EditText)findViewById(R.id.new_password_repeat);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies item_change_mark, the confirm action handled below.
        getMenuInflater().inflate(R.menu.change_pass_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Example: new "pass1" is 5 characters, so a toast shows and nothing is sent; new "secret"
        // with repeat "secret " trims to equal values and the request is posted.
        if (item.getItemId() == R.id.item_change_mark) {
            // allFieldsFilled marks each empty field itself, so no toast is shown for that case.
            if(allFieldsFilled()) {
                if(newPassword.getText().toString().trim().length() >= 6) {
                    if(newPassword.getText().toString().trim().equals(repeatNewPassword.getText().toString().trim())) {
                        setNewPassword();
                    } else {
                        Toast.makeText(this, "New password not same", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "New Password must have at least 6 character", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // Any other item, such as the up arrow, goes to the base class.
            return super.onOptionsItemSelected(item);
        }
        // The confirm item counts as handled even when validation fails and nothing is sent.
        return true;
    }

    private void setNewPassword() {
        progressDialog.setMessage("Change Password");
        progressDialog.show();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.changePersonalPassword, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    if(object.getString("error").equals("false")) {
                        // finish() does not end this method, so the dismiss after the try still
                        // runs before the screen closes.
                        finish();
                    } else {
                        // Codes other than "1", "2" and "3" match no case, so they only dismiss
                        // the dialog with no message.
                        switch (object.getString("errorCode")) {
                            case "1":
                                Toast.makeText(ChangePasswordActivity.this, "current password not match", Toast.LENGTH_LONG).show();
                                break;
                            case "2":
                                Toast.makeText(ChangePasswordActivity.this, "new password format not right", Toast.LENGTH_LONG).show();
                                break;
                            case "3":
                                Toast.makeText(ChangePasswordActivity.this, "not have access to server", Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught; the dismiss after the try runs in both paths,
                    // and the second call does nothing.
                    progressDialog.dismiss();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(ChangePasswordActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", dataLoginSession.get("user_id"));
                // Passwords are trimmed the same way as in validation, so the server gets exactly
                // the values that passed the checks.
                params.put("currentPass", currentPassword.getText().toString().trim());
                params.put("newPass", newPassword.getText().toString().trim());
                params.put("clientId", "1767");
                params.put("accessToken", dataLoginSession.get("access_token"));
                return params;
            }
        };
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    private boolean allFieldsFilled() {
        // filled is computed before any errors are set. Each blank field then gets its own error,
        // so the user sees every missing field at once instead of only the first.
        boolean filled = (!TextUtils.isEmpty(currentPassword.getText().toString().trim()) && !TextUtils.isEmpty(newPassword.getText().toString().trim()) && !TextUtils.isEmpty(repeatNewPassword.getText().toString().trim()));
        if(TextUtils.isEmpty(currentPassword.getText().toString().trim()))
            currentPassword.setError(getString(R.string.password_error_text));
        if(TextUtils.isEmpty(newPassword.getText().toString().trim()))
            newPassword.setError(getString(R.string.password_error_text));
        if(TextUtils.isEmpty(repeatNewPassword.getText().toString().trim()))
            repeatNewPassword.setError(getString(R.string.password_error_text));
        return filled;
    }

}
