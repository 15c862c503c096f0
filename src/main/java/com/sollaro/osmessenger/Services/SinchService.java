/*
 * Keeps one voice-calling client for the saved user and exposes it to bound components through a
 * Binder. The username is saved in shared preferences, so onCreate and relayed push payloads can
 * restart the client without the caller. start builds and starts a client only when none exists,
 * and stop or a client failure releases it. Client start events go to an optional
 * StartFailedListener, and an incoming call opens IncomingCallActivity with the call's id.
 */
package com.sollaro.osmessenger.Services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.sollaro.osmessenger.Activities.CallVoiceIP.IncomingCallActivity;
import com.sinch.android.rtc.ClientRegistration;
import com.sinch.android.rtc.NotificationResult;
import com.sinch.android.rtc.Sinch;
import com.sinch.android.rtc.SinchClient;
import com.sinch.android.rtc.SinchClientListener;
import com.sinch.android.rtc.SinchError;
import com.sinch.android.rtc.calling.Call;
import com.sinch.android.rtc.calling.CallClient;
import com.sinch.android.rtc.calling.CallClientListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SinchService  extends Service {

    private static final String APP_KEY = "YOUR_SINCH_APP_KEY";
    private static final String APP_SECRET = "YOUR_SINCH_APP_SECRET";
    private static final String ENVIRONMENT = "clientapi.sinch.com";
    /**
     * The same binder instance is returned to every component that binds.
     */
    private SinchServiceInterface mSinchServiceInterface = new SinchServiceInterface();
    /**
     * Intent extra key under which onIncomingCall passes the call id.
     */
    public static final String CALL_ID = "CALL_ID";
    static final String TAG = SinchService.class.getSimpleName();

    /**
     * Null means there is no client. start sets it, and stop and onClientFailed clear it, so start
     * can build a fresh client afterwards.
     */
    private SinchClient mSinchClient;
    private PersistedSettings mSettings;
    /**
     * Set through the binder. It may be null, and the client listener then skips the callbacks.
     */
    private StartFailedListener mListener;



    private String mUserId;



    private String userName;

    @Override
    public void onCreate() {
        super.onCreate();
        mSettings = new PersistedSettings(getApplicationContext());
        // getUsername returns an empty string when nothing is saved, so neither the log nor the
        // isEmpty check sees null. An empty name means no user, and then no client is started.
        userName = mSettings.getUsername();
        Log.e("SERVICESINCH",userName);



        if(!userName.isEmpty()){
            start(userName);
        }


    }

    /**
     * Only builds and configures the client; start calls start on it afterwards.
     */
    private void createClient(String username) {
        mSinchClient = Sinch.getSinchClientBuilder().context(getApplicationContext()).userId(username)
                .applicationKey(APP_KEY)
                .applicationSecret(APP_SECRET)
                .environmentHost(ENVIRONMENT).build();






        mSinchClient.setSupportCalling(true);
        mSinchClient.setSupportManagedPush(true);
        mSinchClient.startListeningOnActiveConnection();
        mSinchClient.setSupportActiveConnectionInBackground(true);

        // Both listeners are attached before start() is called on the client, so its started or
        // failed event reaches MySinchClientListener.
        mSinchClient.addSinchClientListener(new MySinchClientListener());
        mSinchClient.getCallClient().setRespectNativeCalls(false);
        mSinchClient.getCallClient().addCallClientListener(new SinchCallClientListener());

    }

    @Override
    public void onDestroy() {
        // Also a client that has not reported started yet: it holds its connection and listeners.
        if (mSinchClient != null) {
            mSinchClient.terminate();
        }
        super.onDestroy();
    }

    /**
     * Does nothing if a client already exists, even one for another username. The name is saved
     * first so that onCreate and the push relay can restart the client as this user.
     */
    private void start(String username) {
        if (mSinchClient == null) {
            mSettings.setUsername(username);




            createClient(username);


            mSinchClient.start();

        }
    }

    /**
     * Push is unregistered before terminating, while the client is still usable. Setting the field
     * to null lets start() build a new client. The saved username is cleared, so that neither
     * onCreate nor a relayed push restarts the client for a user who logged out.
     */
    private void stop() {
        if (mSinchClient != null) {
            mSinchClient.unregisterManagedPush();
            mSinchClient.terminate();
            mSinchClient = null;
        }
        mSettings.setUsername("");
    }

    /**
     * Returns false both when there is no client and when a client exists but has not reported
     * started.
     */
    private boolean isStarted() {
        return (mSinchClient != null && mSinchClient.isStarted());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mSinchServiceInterface;
    }

    public interface StartFailedListener {

        void onStartFailed(SinchError error);

        void onStarted();
    }

    private class PersistedSettings {

        /**
         * The preferences file Sinch holds a single key, Username, and an empty value means no
         * user.
         */
        private  static final String PREF_KEY = "Sinch";
        private  SharedPreferences mStore;

        public PersistedSettings(Context context) {
            mStore = context.getSharedPreferences(PREF_KEY, MODE_PRIVATE);
        }

        public String getUsername() {
            return mStore.getString("Username", "");
        }

        public void setUsername(String username) {
            SharedPreferences.Editor editor = mStore.edit();
            editor.putString("Username", username);
            // apply writes to disk in the background, but getUsername sees the new value at once.
            editor.apply();
        }
    }


    public class SinchServiceInterface extends Binder {

        /**
         * Needs a created client, because mSinchClient is null before startClient, after
         * stopClient and after a failure. The same two fixed headers go with every call.
         */
        public Call callUser(String userId) {

            Map<String,String> headers = new HashMap<>();
            headers.put("Test satu ", "@123");
            headers.put("Teat dua ", "two!");

            Log.e("heade", headers.toString()+" "+userId);
            return mSinchClient.getCallClient().callUser(userId,headers);

        }

        /**
         * Returns the client's own user id, or an empty string when there is no client.
         */
        public String getUserName() {
            if (mSinchClient != null)
                return mSinchClient.getLocalUserId();
            else

                return "";

        }

        public boolean isStarted() {
            return SinchService.this.isStarted();
        }

        public void startClient(String userName) {
            start(userName);
        }

        public void stopClient() {
            stop();
        }

        public void setStartListener(StartFailedListener listener) {
            mListener = listener;
        }

        /**
         * Like callUser, this needs an existing client.
         */
        public Call getCall(String callId) {
            return mSinchClient.getCallClient().getCall(callId);
        }



        /**
         * With no client, a saved username starts one before relaying. Without a saved username
         * the method returns null and the payload is not relayed. The JSON reads inside only log,
         * and if they fail the exception is caught and the payload is relayed anyway.
         */
        public NotificationResult relayRemotePushNotificationPayload(Map payload) {
            Log.e(TAG, "SERVICE PAYLOAD. " + payload);


            if (mSinchClient == null && !mSettings.getUsername().isEmpty()) {

                startClient(mSettings.getUsername());

                Log.e(TAG, "start a SinchClient as username is available, relay push.");
            } else if (mSinchClient == null && mSettings.getUsername().isEmpty()) {
                Log.e(TAG, "Can't start a SinchClient as no username is available, unable to relay push.");
                return null;
            }

            try {
                JSONObject object = new JSONObject(payload.toString());
                JSONObject sinch = object.getJSONObject("sinch");
                // Reading the fields only checks that the payload carries them
                sinch.getInt("type");
                sinch.getString("user_id");
                sinch.getString("session_id");
                Log.e("tipe", sinch.getString("type"));

            } catch (Exception e) {
                Log.e("Error", e.getLocalizedMessage());
            }


            return mSinchClient.relayRemotePushNotificationPayload(payload);
        }
    }

    private class MySinchClientListener implements SinchClientListener {

        @Override
        public void onClientFailed(SinchClient client, SinchError error) {
            if (mListener != null) {
                mListener.onStartFailed(error);
            }
            Log.d(TAG, "SinchClient terminate");

            mSinchClient.terminate();
            mSinchClient = null;
        }

        @Override
        public void onClientStarted(SinchClient client) {
            Log.e(TAG, "SinchClient started");

            if (mListener != null) {
                mListener.onStarted();
            }
        }

        @Override
        public void onClientStopped(SinchClient client) {

            Log.e(TAG, "SinchClient stopped");


        }

        @Override
        public void onLogMessage(int level, String area, String message) {
            // Only error and warning messages are forwarded to the log; all other levels are
            // dropped.
            switch (level) {
                case Log.ERROR:
                    Log.e(area, message);
                    break;
                case Log.WARN:
                    Log.w(area, message);
                    break;
            }

        }

        @Override
        public void onRegistrationCredentialsRequired(SinchClient client, ClientRegistration clientRegistration) {

        }
    }

    private class SinchCallClientListener implements CallClientListener {

        @Override
        public void onIncomingCall(CallClient callClient, Call call) {
            Log.e("INCOMING","CALL");
            Intent intent = new Intent(SinchService.this, IncomingCallActivity.class);
            intent.putExtra(CALL_ID, call.getCallId());
            // A service is not an activity, so FLAG_ACTIVITY_NEW_TASK is needed to start one from
            // here. FLAG_ACTIVITY_NO_HISTORY keeps the call screen out of the back stack once the
            // user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        }

        }
}
