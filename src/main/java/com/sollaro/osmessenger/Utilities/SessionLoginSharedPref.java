package com.sollaro.osmessenger.Utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sollaro.osmessenger.Activities.LoginActivity;

import java.util.HashMap;

/**
 * Login session in the "OsMessenger" prefs file. LBS entries and privilege share this file, so
 * logoutUser wipes them too.
 */
public class SessionLoginSharedPref {

    Context _context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    public static final String TOKENISASI = "tokenisasi";
    public static final String IS_VERIFY = "IsVerify";
    public static final String PREF_LBS = "LIST_LBS";
    public static final String PREF_PRIVILAGE = "PRIVILAGE";

    // Sharedpref file name
    private static final String PREF_NAME = "OsMessenger";

    // All Shared Preferences Keys
    private static final String IS_LOGIN = "IsLoggedIn";

    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "nama";

    public static final String KEY_PHONE = "user_phone_number";

    // Email address (make variable public to access from outside)
    public static final String KEY_EMAIl = "email";
    public static final String KEY_NRP = "no_nrp";

    public static final String KEY_ID = "user_id";

    // Profile picture (make variable public to access from outside)
    public static final String KEY_PROFILE_PIC = "profile_pic";

    public static final String KEY_ACCESS_TOKEN = "access_token";


    // Constructor
    public SessionLoginSharedPref(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     **/
    public void createLoginSession(String userId, String userName, String userEmail, String nrp, String profilePic,
                                   String accessToken, boolean isVerify, String phoneNumber) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing userName in pref
        editor.putString(KEY_NAME, userName);
        editor.putString(KEY_NRP, nrp);
        editor.putString(KEY_ID, userId);

        // Storing email in pref
        editor.putString(KEY_EMAIl, userEmail);

        //Storing profile pic in pref
        editor.putString(KEY_PROFILE_PIC, profilePic);

        //Storing phone number in pref
        editor.putString(KEY_PHONE, phoneNumber);

        //Storing access token in pref
        editor.putString(KEY_ACCESS_TOKEN, accessToken);

        //Storing verification status in pref
        editor.putBoolean(IS_VERIFY, isVerify);

        // TOKENISASI is stored as the string "true". getUserDetails reports "false" when it is
        // absent.
        editor.putString(TOKENISASI,"true");

        // commit changes
        editor.commit();
    }

    public void updateVerificationStatus (boolean isVerify) {

        //Storing verification status in pref
        editor.putBoolean(IS_VERIFY, isVerify);

        // commit changes
        editor.commit();
    }

    public void updatePrivilage(String privilage) {


        editor.putString(PREF_PRIVILAGE, privilage);

        editor.commit();
     }

    public String  getPrivilage() {

        // Returns "" when unset, whereas getListLbs and getDetailLbs return null.
        return  pref.getString(PREF_PRIVILAGE, "");
    }

    public void updateListLbs(String listLbs) {

        editor.putString(PREF_LBS, listLbs);

        editor.commit();
    }

    public String getListLbs() {

        return pref.getString(PREF_LBS, null);
    }

    public void updateDetailLbs(String detail,String lbsid) {

        // lbsid is used as a raw key in the shared file. An id equal to an existing key such as
        // "nama" would overwrite that value.
        editor.putString(lbsid, detail);

        editor.commit();
    }

    public String getDetailLbs(String lbsId) {

        return pref.getString(lbsId, null);
    }

    public void updatePhoneNumber (String phoneNumber) {

        //Storing phone number in pref
        editor.putString(KEY_PHONE, phoneNumber);

        // commit changes
        editor.commit();
    }


    /**
     * Get stored session data
     **/
    public HashMap<String, String> getUserDetails() {
        // Missing name, id, token and email come back as the literal "kosong", while phone falls
        // back to "". NRP, profile picture, verification and privilege are not included here.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, "kosong"));

        // user id
        user.put(KEY_ID, pref.getString(KEY_ID, "kosong"));

        // access token
        user.put(KEY_ACCESS_TOKEN, pref.getString(KEY_ACCESS_TOKEN, "kosong"));

        // user email id
        user.put(KEY_EMAIl, pref.getString(KEY_EMAIl, "kosong"));

        //user phone number
        user.put(KEY_PHONE, pref.getString(KEY_PHONE, ""));

        // token flag
        user.put(TOKENISASI, pref.getString(TOKENISASI, "false"));
        return user;
    }

    /**
     * Clear session details
     **/
    public void logoutUser() {
        // Clearing all data from Shared Preferences
        editor.clear();

        // commit changes
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, LoginActivity.class);

        // Start in a new task, closing all the Activities
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    /**
     * Quick check for login
     **/
    // Get Login State
    public boolean checkLogin() {
        // Check login status
        if (!this.isLoggedIn())
            return false;

        return true;
    }

    /**
     * Stays false until createLoginSession or updateVerificationStatus stores true, and is false
     * again after logoutUser.
     */
    public boolean checkVerify() {
        return isVerify();
    }

    private boolean isLoggedIn() {

        return pref.getBoolean(IS_LOGIN, false);
    }

    private boolean isVerify() {
        return pref.getBoolean(IS_VERIFY, false);
    }
}
