/*
 * Turns Firebase Cloud Messaging pushes into local database changes, in-app broadcasts, sounds and
 * system notifications for the messenger. onMessageReceived first converts any data payload to
 * JSON and hands it to handleDataMessage, which dispatches on the integer "type" field to one
 * handler per event. It then checks the same data separately as a Sinch call push, and either
 * posts an incoming-call notification or binds to SinchService to relay the payload. Most handlers
 * open a fresh LocalDBHandler in the shared db field, update message or chat list rows, and close
 * it. When the app is in the foreground they send a LocalBroadcastManager intent; otherwise some
 * of them show a notification through NotificationUtils.
 */
package com.sollaro.osmessenger.Notifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollaro.osmessenger.Activities.CallVoiceIP.IncomingCallActivity;
import com.sollaro.osmessenger.Activities.CallVoiceIP.IncomingTransparentCallActivity;
import com.sollaro.osmessenger.Activities.CallVoiceIP.NotificationCallVo;
import com.sollaro.osmessenger.Activities.Lbs.LbsActivity;
import com.sollaro.osmessenger.Activities.MainActivity;
import com.sollaro.osmessenger.Activities.MenuActivities.MainCircleActivity;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.SinchService;
import com.sollaro.osmessenger.Utilities.LockSharedPref;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sinch.android.rtc.SinchHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Firebase messaging runtime creates and calls this service. Its two fields are reassigned on
 * each use and carry no state from one push to the next.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();

    /**
     * Replaced by a new NotificationUtils on every showNotificationMessage call. Handlers that
     * only play a sound use a local instance that shadows this field.
     */
    private NotificationUtils notificationUtils;
    /**
     * Each database handler assigns a new LocalDBHandler here, opens it on entry and closes it
     * before returning. Nothing keeps a connection open between pushes.
     */
    private LocalDBHandler db;

    /**
     * Android creates services through a public no-argument constructor, so the constructor does
     * no work.
     */
    public MyFirebaseMessagingService(){

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Runs the base class handling before this class inspects the message.
        super.onMessageReceived(remoteMessage);

        // Returns before both the data routing and the Sinch check.
        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // A notification with a title but no body has a null body, which Log refuses.
            Log.e("NOTIF",String.valueOf(remoteMessage.getNotification().getBody()));
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            // The handlers read numbers and flags with getInt and getBoolean, which coerce string
            // values such as "9" or "true". Failures inside handleDataMessage are already caught
            // there, so this catch drops whatever is left without logging.
            try {
                Log.e("DATA",remoteMessage.getData().toString());
                // The data map becomes a JSONObject whose values are all strings. Nested
                // structures, such as the message array of type 5, arrive as JSON text.
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
            }
        }

        // Independent of the routing above: a payload is processed by both steps if it also passes
        // the Sinch test.
        try {
            Map<String, String> myData = remoteMessage.getData();
            HashMap<String, String> outMap;
            // Gives the same entries a HashMap type for NotificationCallVo.setData. The original
            // map is reused when it already is a HashMap; otherwise it is copied.
            if (myData instanceof HashMap) {
                outMap = (HashMap<String, String>) myData;
            } else {
                outMap = new HashMap<String, String>(myData);
            }

            // SinchHelpers decides from the payload's keys whether this push belongs to a Sinch
            // call.
            if (SinchHelpers.isSinchPushPayload(myData)) {
                // In the background, nothing is relayed here. The payload travels inside the
                // intent as a NotificationCallVo under "CALLINGSINCH", and the notification opens
                // IncomingTransparentCallActivity.
                if (NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    Intent intent = new Intent(getApplicationContext(), IncomingTransparentCallActivity.class);
                    NotificationCallVo cv = new NotificationCallVo();
                    cv.setData(outMap);
                    intent.putExtra("CALLINGSINCH", cv);
                    // showNotificationMessage later replaces these flags with NEW_TASK |
                    // CLEAR_TASK through setFlags, so this flag does not survive.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Uses an empty timestamp and notification type 1, the same type that group
                    // messages use.
                    showNotificationMessage(getApplicationContext(), "Phone", "Calling ....", "", intent, 1);
                } else {
                    Log.e("sinch","ada panggilan");
                    // bind to the Sinch service and hand it the push payload once connected
                    new ServiceConnection() {

                        // Holds the data from relayMessageData until the binding completes. It is
                        // set to null after use, so one connection object relays the data at most
                        // once.
                        private Map<String, String> payload;

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            // The log string is concatenated with the payload, so the whole push
                            // data appears in the log.
                            Log.e("sinch","koneksi Service"+payload);
                            if (payload != null) {
                                // The binder that SinchService returns must implement
                                // SinchServiceInterface. This callback runs later on the main
                                // thread, outside the try block of onMessageReceived, so a failed
                                // cast is not caught there.
                                SinchService.SinchServiceInterface sinchService = (SinchService.SinchServiceInterface) service;
                                if (sinchService != null) {
                                    sinchService.relayRemotePushNotificationPayload(payload);
                                }
                            }
                            payload = null;
                            // relayed: this push's binding is done
                            getApplicationContext().unbindService(this);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            Log.e("sinch","diskoneksi Service");
                        }

                        // Stores the payload, then binds with BIND_AUTO_CREATE, which starts
                        // SinchService if it is not running. onServiceConnected fires
                        // asynchronously after this method returns.
                        public void relayMessageData(Map<String, String> data) {
                            Log.e("sinch","relay Service");
                            payload = data;
                            getApplicationContext().bindService(new Intent(getApplicationContext(), SinchService.class), this, BIND_AUTO_CREATE);
                        }
                    }.relayMessageData(myData);
                }
            }
        } catch (Exception e) {
            // Catches failures in the Sinch step only, such as those thrown while copying the map
            // or binding the service.
            Log.e("Err",e.getMessage());
        }
    }

    /**
     * Firebase calls this when a registration token is issued or rotated. The token itself is not
     * logged.
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token");

        // Saving reg id to shared preferences
        storeRegIdInPref(token);
    }

    /**
     * Both branches send the same "pushNotification" broadcast with the "message" extra and play
     * the same sound, so the foreground check does not change the result.
     */
    private void handleNotification(String message) {
        if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
            // app is in foreground, broadcast the push message
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        } else {
            // app is in background, broadcast the push message as well
            Intent pushNotification = new Intent("pushNotification");
            pushNotification.putExtra("message", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

            // play notification sound
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.playNotificationSound();
        }
    }

    /**
     * Builds a notification whose tap opens IncomingCallActivity with CLEAR_TOP, so an existing
     * instance of that activity on the stack is brought forward rather than a new one added.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, IncomingCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT allows this PendingIntent to be sent once. Request code 0 makes every call
        // target the same PendingIntent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addParentStack(IncomingCallActivity.class);
        stackBuilder.addNextIntent(intent);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The title is fixed and only the body text varies. The default notification sound and
        // auto-cancel on tap are set here.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("EntryView")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                ;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A fixed ID of 0 means each call replaces the previous notification posted with that ID
        // instead of adding another one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Entry point for every data push. The integer "type" selects the handler, and each handler
     * reads its own keys from the same object.
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());
        try {
            //get data json from server
            int type = json.getInt("type");
            // Type values not listed here match no case and do nothing. For example,
            // {"type":"9",...} goes to newMessageNotify and {"type":"911",...} goes to
            // newLbsNotify.
            switch(type) {
                case 0:
                    logout(json);
                	break;
                case 5:
                    updateReadStatus(json);
                    break;
                case 6:
                    newGroupNotify(json);
                    break;
                case 7:
                    editMessageNotify(json);
                    break;
                case 8:
                    deleteMessgeNotify(json);
                    break;
                case 9:
                    newMessageNotify(json);
                    break;
                case 10:
                    updateGroupProfile(json);
                    break;
                case 11:
                    burnMessages(json);
                	break;
                case 12:
                    removeFromChatList(json);
                    break;
                case 13:
                    AddGroupMember(json);
                    break;
                case 911:
                    newLbsNotify(json);
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Type 911. It requires "message" and "timestamp"; without either, the catch ends the method
     * with nothing shown.
     */
    private void newLbsNotify(JSONObject json){
        SessionLoginSharedPref session = new SessionLoginSharedPref(this);
        HashMap<String, String> user = session.getUserDetails();
        try{
            String message = json.getString("message");
            String timestamp = json.getString("timestamp");

            // In the foreground, the message text is not forwarded: the "incoming_balasan"
            // broadcast carries only "refresh" as its message, along with a sound.
            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent("incoming_balasan");
                pushNotification.putExtra("message", "refresh");
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playNotificationSound();

            }else {
                // In the background, the notification opens LbsActivity and shows the pushed text
                // and timestamp with type 1.
                Intent intent = new Intent(getApplicationContext(), LbsActivity.class);
                showNotificationMessage(getApplicationContext(), "Message", message, timestamp, intent, 1);
            }


        }catch (Exception e){
        }
    }

    /**
     * Type 9. It stores a new group or personal message, then signals the UI or notifies, and then
     * updates the chat list row, in that order.
     */
    private void newMessageNotify(JSONObject json){
        Log.e("NW MESSAGE NOTIFY", json.toString());
        // Opened before the try block and closed at the end of the try or in each of the three
        // catches, so every path through the method closes it.
        db = new LocalDBHandler(this);
        db.open();

        SessionLoginSharedPref session = new SessionLoginSharedPref(this);
        HashMap<String, String> user = session.getUserDetails();

        try{
            //get json
            String is_group = json.getString("is_group");

            // Only the string "1" selects the group branch. Any other value, including "0", takes
            // the personal branch.
            if(is_group.equals("1")) {
                // The value is discarded, but the call still throws JSONException when "msg" is
                // absent, which aborts the group branch before anything is stored.
                json.getString("msg");
                String message = json.getString("msgMessage");
                String timestamp = json.getString("msgDate");
                String sender = json.getString("msgFromUserId");
                String senderName = json.getString("msgFromUserFullname");
                String groupID = json.getString("id");
                String messageID = json.getString("msgId");
                String hasfile = json.getString("is_file");
                // fileName stays empty in both branches. The "file" value goes into fileExt, and
                // that is what is broadcast as "fileName".
                String fileExt = "";
                String fileName = "";
                String filePath = "";
                String fileUrl = "";
                // Group rows store the message text as the response, while personal rows store an
                // empty string.
                String response = message;
                String statusSend = "0";
                String isReply = json.getString("is_reply");
                String replyID = json.getString("reply");
                String isForward = json.getString("is_forward");
                String forwardFrom = "";
                String forwardName = "";
                String timeKey = json.getString("timeKey");
                // The forward source and name are read only when is_forward is "1". They stay
                // empty otherwise, so those keys may be absent from the push.
                if (isForward.equals("1")) {
                    forwardFrom = json.getString("forward");
                    forwardName = json.getString("forward_name");
                }
                String isBurn = json.getString("is_burn");
                String isBurnTime = "0";
                // The burn value is read only for burn messages; otherwise "0" is stored.
                if (isBurn.equals("1")) {
                    isBurnTime = json.getString("burn");
                }
                String isMap = json.getString("is_map");
                String isMapLon = "0.0";
                String isMapLat = "0.0";
                // Coordinates are read as strings when is_map is "1"; otherwise they default to
                // "0.0", "0.0".
                if (isMap.equals("1")) {
                    isMapLat = json.getString("map_latitude");
                    isMapLon = json.getString("map_longitude");
                }
                // Deduplicates by msgId, so a redelivered push is not stored twice. The broadcast
                // or notification below still runs for the duplicate.
                if (!db.isGroupMessageExist(messageID)) {
                    if (hasfile.equals("1")) {
                        //get attachment
                        fileExt = json.getString("file");
                        filePath = json.getString("file_path");
                        // The download URL is the group file base URL with the message id
                        // appended, for example the base followed by "42" for msgId "42".
                        fileUrl = Url.urlGetGroupFile + messageID;
                    }
                    // Integer.parseInt on the flag strings throws NumberFormatException for
                    // non-numeric values. The last catch handles it, and nothing is written.
                    db.setGroupMessage(sender, senderName, groupID, messageID, message, timeKey,
                            Integer.parseInt(hasfile), fileExt, fileName, filePath, fileUrl, response, Integer.parseInt(statusSend)
                            , Integer.parseInt(isReply), replyID, Integer.parseInt(isForward),
                            forwardFrom, forwardName, Integer.parseInt(isMap), isMapLon, isMapLat,
                            Integer.parseInt(isBurn), isBurnTime, 1, "", timestamp, 0);
                }

                // The foreground broadcast carries every parsed field. Receivers of
                // "incomingMessageGroup" read the attachment extension under "fileName".
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    Intent pushNotification = new Intent("incomingMessageGroup");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("timestamp", timestamp);
                    pushNotification.putExtra("sender", sender);
                    pushNotification.putExtra("senderName", senderName);
                    pushNotification.putExtra("groupID", groupID);
                    pushNotification.putExtra("messageID", messageID);
                    pushNotification.putExtra("hasfile", hasfile);
                    pushNotification.putExtra("fileName", fileExt);
                    pushNotification.putExtra("filePath", filePath);
                    pushNotification.putExtra("time_key", timeKey);
                    pushNotification.putExtra("isReply", isReply);
                    pushNotification.putExtra("replyId", replyID);
                    pushNotification.putExtra("isForward", isForward);
                    pushNotification.putExtra("forwardFrom", forwardFrom);
                    pushNotification.putExtra("forwardName", forwardName);
                    pushNotification.putExtra("ismap", isMap);
                    pushNotification.putExtra("latitude", isMapLat);
                    pushNotification.putExtra("longitude", isMapLon);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    if (!user.get("user_id").equals(sender)) {
                        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                        notificationUtils.playGroupNotificationSound();
                    }
                } else {
                    if (!user.get("user_id").equals(sender)) {
                        // In the background, tapping opens MainCircleActivity. The group
                        // notification uses type 1 with a fixed text, not the message body.
                        Intent intent = new Intent(getApplicationContext(), MainCircleActivity.class);
                        intent.putExtra("Detail", new String[] {"Message", "You got a new message bro"});
                        if(!user.get("user_id").equals(sender)) {
                            showNotificationMessage(getApplicationContext(), "Message", "You got a new messages", timestamp, intent, 1);
                        }
                    }
                }

            }else {

                // Personal branch. It additionally needs "accountId" as the recipient; the chat id
                // comes from "id".
                String message = json.getString("msgMessage");
                String timestamp = json.getString("msgDate");
                String sender = json.getString("msgFromUserId");
                String recipient = json.getString("accountId");
                String chatId = json.getString("id");
                String messageID = json.getString("msgId");
                String hasfile = json.getString("is_file");
                String fileExt = "";
                String fileName = "";
                String filePath = "";
                String fileUrl = "";
                String statusSend = "0";

                String timeKey = json.getString("timeKey");
                String isForward = json.getString("is_forward");
                String isReply = json.getString("is_reply");
                String reply = json.getString("reply");
                String forward = "";
                String forwardName = "";
                if (isForward.equals("1")) {
                    forward = json.getString("forward");
                    forwardName = json.getString("forward_name");
                }
                String isBurn = json.getString("is_burn");
                String burn = "0";
                if (isBurn.equals("1")) {
                    burn = json.getString("burn");
                }
                String isMap = json.getString("is_map");
                String isMapLon = "0.0";
                String isMapLat = "0.0";
                if (isMap.equals("1")) {
                    isMapLat = json.getString("map_latitude");
                    isMapLon = json.getString("map_longitude");
                }

                // Same deduplication as the group branch, but using the personal message table.
                if (!db.isPersonalMessageIdExist(messageID)) {
                    if (hasfile.equals("1")) {
                        //get attachment
                        fileExt = json.getString("file");
                        filePath = json.getString("file_path");
                        fileUrl = Url.urlGetPersonalFile + messageID;
                    }
                    // The sender name is read directly from the JSON here, so a missing
                    // "msgFromUserFullname" aborts only when the message is new.
                    db.setPersonalMessage(chatId, sender, json.getString("msgFromUserFullname"), recipient, messageID, message,
                            timeKey, Integer.parseInt(hasfile), fileExt, fileName, filePath, fileUrl, "", Integer.parseInt(statusSend),
                            Integer.parseInt(isReply), reply, Integer.parseInt(isForward), forward,
                            forwardName, Integer.parseInt(isMap), isMapLon, isMapLat, Integer.parseInt(isBurn),
                            burn, 1, "", timestamp, 0);
                }

                // Receivers of "incomingMessage" use key names that differ from the group
                // broadcast, such as "ifForward", "forward_name", "is_reply" and "chatId".
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    Intent pushNotification = new Intent("incomingMessage");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("timestamp", timestamp);
                    pushNotification.putExtra("sender", sender);
                    pushNotification.putExtra("recipient", recipient);
                    pushNotification.putExtra("messageID", messageID);
                    pushNotification.putExtra("hasfile", hasfile);
                    pushNotification.putExtra("fileName", fileExt);
                    pushNotification.putExtra("filePath", filePath);
                    pushNotification.putExtra("time_key", timeKey);
                    pushNotification.putExtra("ifForward", isForward);
                    pushNotification.putExtra("forward", forward);
                    pushNotification.putExtra("forward_name", forwardName);
                    pushNotification.putExtra("is_reply", isReply);
                    pushNotification.putExtra("reply", reply);
                    pushNotification.putExtra("is_burn", isBurn);
                    pushNotification.putExtra("burn", burn);
                    pushNotification.putExtra("chatId", chatId);
                    pushNotification.putExtra("ismap", isMap);
                    pushNotification.putExtra("latitude", isMapLat);
                    pushNotification.putExtra("longitude", isMapLon);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                    // play notification sound
                    if (!user.get("user_id").equals(sender)) {
                        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                        notificationUtils.playNotificationSound();
                    }

                } else {
                    if (!user.get("user_id").equals(sender)) {
                        // Personal notifications open MainActivity and use type 0, while group
                        // notifications use type 1.
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.putExtra("Detail", new String[]{"Message", "You got a new messagess"});
                        if (!user.get("user_id").equals(sender)) {
                            showNotificationMessage(getApplicationContext(), "Message", "You got a new messagess", timestamp, intent, 0);
                        }
                    }
                }
            }

            //update chat list
            if(is_group.equals("1")) {
                // Runs after storing, whether or not the app is in the foreground, and reads its
                // values from the JSON again. A group chat list row is updated here, never
                // created.
                db.updateChatListForNotificationGroup(
                        json.getString("id"),
                        json.getString("msgMessage"),
                        json.getString("msgDate"),
                        Integer.parseInt(json.getString("is_file")),
                        json.getString("msgFromUserId"),
                        json.getString("timeKey"),
                        1);

            }else{
                // A personal chat list row is updated if one exists for this chat id; otherwise a
                // new one is created.
                if(db.isChatListExist(json.getString("id"))){

                    db.updateChatListForNotification(
                            json.getString("id"),
                            json.getString("msgMessage"),
                            json.getString("msgDate"),
                            Integer.parseInt(json.getString("is_file")),
                            json.getString("msgFromUserId"),
                            json.getString("timeKey"),
                            1
                    );

                }else{
                    // The two user ids swap positions, so the logged-in user lands in the second
                    // argument whichever side they are on. With user "7": accountId "7" and sender
                    // "3" give ("7","3"); sender "7" and accountId "3" also give ("7","3").
                    if(json.getString("accountId").equals(user.get("user_id"))){
                        // Unlike the update call, the insert parses timeKey as an int and also
                        // needs "msgFromUserPhotoUrl".
                        db.setChatList(
                                json.getString("id"),
                                json.getString("accountId"),
                                json.getString("msgFromUserId"),
                                json.getString("msgFromUserFullname"),
                                json.getString("msgFromUserPhotoUrl"),
                                Integer.parseInt(json.getString("is_group")),
                                json.getString("msgMessage"),
                                json.getString("msgDate"),
                                Integer.parseInt(json.getString("is_file")),
                                json.getString("msgFromUserId"),
                                Integer.parseInt(json.getString("timeKey")),
                                1
                        );
                    }else{
                        db.setChatList(
                                json.getString("id"),
                                json.getString("msgFromUserId"),
                                json.getString("accountId"),
                                json.getString("msgFromUserFullname"),
                                json.getString("msgFromUserPhotoUrl"),
                                Integer.parseInt(json.getString("is_group")),
                                json.getString("msgMessage"),
                                json.getString("msgDate"),
                                Integer.parseInt(json.getString("is_file")),
                                json.getString("msgFromUserId"),
                                Integer.parseInt(json.getString("timeKey")),
                                1
                        );
                    }
                }
            }

            db.close();

        }catch(JSONException je){
            // JSONException.getMessage carries the name of the missing or mistyped key, which is
            // the only trace of why the message was skipped.
            Log.e("error json", je.getMessage());
            db.close();
        }catch(SQLException sq){
            Log.e("error sql", sq.getMessage());
            db.close();
        }
        catch (Exception e){
            Log.e("error saja", e.getMessage());
            db.close();
        }
    }

    /**
     * Type 6. It makes sure the chat list has a row for the new group, then broadcasts or
     * notifies. A group sound plays in both cases.
     */
    private void newGroupNotify(JSONObject json){
        db = new LocalDBHandler(this);
        db.open();

        SessionLoginSharedPref session = new SessionLoginSharedPref(this);
        HashMap<String, String> user = session.getUserDetails();

        try{
            String groupID = json.getString("groupId");
            String groupName = json.getString("groupName");
            String groupProfilePicture = json.getString("profilePic");
            String groupDateCreated = json.getString("dateCreated");
            String chatID = json.getString("id");

            //check if recipient is exist or not then update chat list
            if(db.isChatListExistByRecipientId(groupID)){
                db.updateChatListForNotification(
                        chatID,
                        "",
                        groupDateCreated,
                        0,
                        "",
                        "",
                        1
                );
            }else{
                // A new row has the logged-in user as owner, the group as recipient, is_group 1,
                // no photo or preview, and 0 for both the time key and the final flag.
                db.setChatList(
                        chatID,
                        user.get("user_id"),
                        groupID,
                        groupName,
                        "",
                        1,
                        "",
                        groupDateCreated,
                        0,
                        "",
                        0,
                        0
                );
            }

            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent("new_group_was_created");
                pushNotification.putExtra("groupID", groupID);
                pushNotification.putExtra("groupName", groupName);
                pushNotification.putExtra("groupProfilePic", groupProfilePicture);
                pushNotification.putExtra("dateCreated", groupDateCreated);
                pushNotification.putExtra("chatID", chatID);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playGroupNotificationSound();
            } else {
                NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
                notificationUtils.playGroupNotificationSound();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.putExtra("Detail", new String[]{"Message", "You just join a new group"});
                // The background notification opens MainActivity with type 1 and the creation date
                // as its timestamp.
                showNotificationMessage(getApplicationContext(), "Message", "You just join a new group", groupDateCreated, intent, 1);
            }
        }catch(Exception e){
            Log.e(TAG, "new group: " + e);
        }
        // Runs after the catch, so the database is closed on parse failure too.
        db.close();
    }

    /**
     * Type 8. It marks a message as deleted by setting its delete status to 1. The row stays in
     * the table.
     */
    private void deleteMessgeNotify(JSONObject json){
        db = new LocalDBHandler(this);
        db.open();

        try{
            // Only "0" selects personal here, while newMessageNotify only treats "1" as a group,
            // so a value such as "2" counts as a group in this method and as personal there.
            if(json.getString("is_group").equals("0")){
                String sender = json.getString("msgFromUserId");
                String chatListId = json.getString("id");
                String messageID = json.getString("msgId");
                String recipient = json.getString("accountId");

                //check if message is exist or not
                if(db.isPersonalMessageIdExist(messageID)){
                    db.updatePersonalChatDeleteStatusByMessageId(messageID, 1);
                }

                // Nothing is shown in the background. The stored delete status carries the change
                // until the UI next reads the table.
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    Intent pushNotification = new Intent("incomingMessageDelete");
                    pushNotification.putExtra("sender", sender);
                    pushNotification.putExtra("chatListId", chatListId);
                    pushNotification.putExtra("messageID", messageID);
                    pushNotification.putExtra("recipient", recipient);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }
            }else{
                String sender = json.getString("msgFromUserId");
                String groupID = json.getString("id");
                String messageID = json.getString("msgId");

                //check if message is exist or not
                if(db.isGroupMessageExist(messageID)){
                    db.updateGroupChatDeleteStatusByMessageId(messageID, 1);
                }

                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    Intent pushNotification = new Intent("incomingMessageGroupDelete");
                    pushNotification.putExtra("sender", sender);
                    pushNotification.putExtra("groupId", groupID);
                    pushNotification.putExtra("messageID", messageID);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }
            }


        }catch(Exception e){
        }
        db.close();
    }

    /**
     * Type 7. It rewrites the stored text and time key of an existing message, then tells the
     * foreground UI.
     */
    private void editMessageNotify(JSONObject json){
        db = new LocalDBHandler(this);
        db.open();

        SessionLoginSharedPref session = new SessionLoginSharedPref(this);
        HashMap<String, String> user = session.getUserDetails();

        try{
            if (json.getString("is_group").equals("1")) {
                String sender = json.getString("msgFromUserId");
                String groupID = json.getString("id");
                String messageID = json.getString("msgId");
                String message = json.getString("msgMessage");
                String timeKey = json.getString("timeKey");

                //check if message is exist or not
                if (db.isGroupMessageExist(messageID)) {
                    ContentValues dataUpdate = new ContentValues();
                    dataUpdate.put("textMessage", message);
                    dataUpdate.put("timeKey", timeKey);
                    db.updateGroupChatByMessageId(messageID, dataUpdate);
                }

                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    Intent pushNotification = new Intent("incomingMessageGroupEdit");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("sender", sender);
                    pushNotification.putExtra("groupId", groupID);
                    pushNotification.putExtra("messageID", messageID);
                    pushNotification.putExtra("timeKey", timeKey);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }
            } else {
                String sender = json.getString("msgFromUserId");
                String chatListId = json.getString("id");
                String messageID = json.getString("msgId");
                String message = json.getString("msgMessage");
                String timeKey = json.getString("timeKey");
                String recipient = json.getString("accountId");

                //check if message is exist or not
                if (db.isPersonalMessageIdExist(messageID)) {
                    ContentValues dataUpdate = new ContentValues();
                    dataUpdate.put("textMessage", message);
                    dataUpdate.put("timeKey", timeKey);
                    db.updatePersonalChatByMessageId(messageID, dataUpdate);
                }

                if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                    // Receivers must match this action string exactly, including its
                    // capitalisation, which differs from the group action name.
                    Intent pushNotification = new Intent("incomingMessageEDit");
                    pushNotification.putExtra("message", message);
                    pushNotification.putExtra("sender", sender);
                    pushNotification.putExtra("chatListId", chatListId);
                    pushNotification.putExtra("messageID", messageID);
                    pushNotification.putExtra("timeKey", timeKey);
                    pushNotification.putExtra("recipient", recipient);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }

            }
            db.close();

        }catch(JSONException je){
            db.close();
        }
        catch (Exception e){
            db.close();
        }
    }

    /**
     * Type 0. It acts only when the server marks the session as terminated and the pushed access
     * token matches the one stored. A mismatch leaves the device logged in.
     */
    private void logout(JSONObject json){
        try{
            SessionLoginSharedPref session = new SessionLoginSharedPref(this);
            HashMap<String, String> loginProfile = session.getUserDetails();
            LockSharedPref lockDB = new LockSharedPref(this);

            if(json.getBoolean("terminated")){//terminated from server
                if(json.getString("accessToken").equals(loginProfile.get("access_token"))){//check if token match then logout
                    // Clears the login session first, then removes burn records, contacts, the
                    // chat list and all chats from the local database.
                    session.logoutUser();

                    db = new LocalDBHandler(this);
                    db.open();

                    db.deleteBurnRecord();
                    db.deleteAllContact();
                    db.deleteChatList();
                    db.deleteAllChat();

                    // Resets the app lock: unlocked, lock screen off, and lock duration 0.
                    lockDB.unlockSession();
                    lockDB.saveScreenOfLock(false);
                    lockDB.setLockTimeDurationSetting(0);
                    //set stop sinch service if logout
                    new ServiceConnection() {

                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            SinchService.SinchServiceInterface sinchService = (SinchService.SinchServiceInterface) service;
                            if (sinchService != null) {
                                sinchService.stopClient();
                            }
                            getApplicationContext().unbindService(this);
                        }

            			// Binding with BIND_AUTO_CREATE starts SinchService if it is not running,
            			// so stopClient can be called on its interface. The connection unbinds
            			// itself once it has done so.
            			public void setConnection() {
                            getApplicationContext().bindService(new Intent(getApplicationContext(), SinchService.class), this, BIND_AUTO_CREATE);
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {	}
                    }.setConnection();

                    // Runs right after the bind request, before the asynchronous
                    // onServiceConnected, which does not use the database.
                    db.close();
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Type 5. It sets the listed messages to send status 2 with the current local time as the read
     * time, then broadcasts the change whether or not the app is in the foreground.
     */
    private void updateReadStatus(JSONObject json){
        db = new LocalDBHandler(this);
        db.open();

        //set the format to sql date time
        long timeInMilliseconds = System.currentTimeMillis();

        // Produces SQL-style "yyyy-MM-dd HH:mm:ss" text in the device's default time zone. One
        // value is shared by every row this push updates.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date dateTime = new Date(timeInMilliseconds);
        Log.e("json",json.toString());
        try {
            if(json.getBoolean("isGroup")){
                ContentValues data = new ContentValues();
                data.put("sendStatus", 2);
                data.put("readTime", dateFormat.format(dateTime));

                // "messages" arrives as JSON text inside the string payload, so it is read as a
                // string and parsed into an array.
                JSONArray messageList = new JSONArray(json.getString("messages"));

                // An empty array changes nothing and sends no broadcast.
                if(messageList.length() != 0) {
                    //update all message status group to send all group message to read state
                    db.updateAllSendStatusGroup(json.getString("recipient"), data);

                    //one by one update send status to read state
                    for (int i = 0; i < messageList.length(); i++) {
                        JSONObject msg = messageList.getJSONObject(i);
                        db.updateSendStatusGroup(msg.getString("id"), data);
                    }

                    Intent pushNotification = new Intent("group_read_status");
                    pushNotification.putExtra("recipient", json.getString("recipient"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }
            }else{
                ContentValues data = new ContentValues();
                data.put("sendStatus",2);
                data.put("readTime", dateFormat.format(dateTime));

                JSONArray messageList = new JSONArray(json.getString("messages"));
                if(messageList.length() != 0) {
                    //update all message status personal to send all personal message to read state
                    db.updateAllSendStatusPersonal(json.getString("chatListId"),data);


                    //one by one update send status to read state
                    for(int i = 0; i < messageList.length(); i++){
                        JSONObject msg = messageList.getJSONObject(i);
                        db.updateSendStatusPersonal(msg.getString("id"), data);
                    }

                    Intent pushNotification = new Intent("personal_read_status");
                    pushNotification.putExtra("recipient", json.getString("recipient"));
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                }
            }
        }catch (JSONException je){

        }
        db.close();
    }

    /**
     * Writes the token to the "Messenger" preferences file under "regId", replacing any earlier
     * token.
     */
    private void storeRegIdInPref(String token) {
        // apply() writes asynchronously, so a read straight after may still see the old token.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("Messenger", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        editor.apply();
    }

    /**
     * Type 10. It renames the group's chat list row by writing "name" into the recipient_name
     * column for the given "groupId".
     */
    private void updateGroupProfile(JSONObject json){
        db = new LocalDBHandler(this);
        db.open();

        try{
            ContentValues data = new ContentValues();
            data.put("recipient_name", json.getString("name"));
            db.updateGroupNameChatList(json.getString("groupId"), data);
        }catch (JSONException je){
            je.printStackTrace();
        }

        db.close();
    }

    /**
     * Type 11. Here "messages" holds a single message id, not an array as in type 5. The message
     * gets the same delete status 1 that type 8 sets, and no broadcast is sent.
     */
    private void burnMessages(final JSONObject json){
        db = new LocalDBHandler(this);
        db.open();

        try{
            // getBoolean accepts the strings "true" and "false". Any other value throws and ends
            // the method through the JSON catch.
            if (json.getBoolean("isGroup")){
                if (db.isGroupMessageExist(json.getString("messages"))) {
                    db.updateGroupChatDeleteStatusByMessageId(json.getString("messages"), 1);
                }
            } else {
                if (db.isPersonalMessageIdExist(json.getString("messages"))) {
                    db.updatePersonalChatDeleteStatusByMessageId(json.getString("messages"), 1);
                }
            }

            db.close();

        }catch(JSONException je){
            db.close();
        } catch (SQLException e) {
            db.close();
        } catch (Exception e){
            db.close();
        }
    }

    /**
     * Type 13. It sets the chat list delete status of "recipient" to 0, so the group shows in the
     * chat list again, and then broadcasts "add_group_members" in the foreground.
     */
    private void AddGroupMember(JSONObject json) {
        db = new LocalDBHandler(this);
        db.open();

        try{
            // All three keys are read before the status change, so a push missing any of them
            // changes nothing.
            String id = json.getString("id");
            String recipient = json.getString("recipient");
            String sender = json.getString("sender");

            //show group in chat list again
            db.updateChatListDeleteStatus(recipient, 0);

            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent("add_group_members");
                pushNotification.putExtra("id", id);
                pushNotification.putExtra("sender", sender);
                pushNotification.putExtra("recipient", recipient);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            }

            db.close();

        }catch(JSONException je){
            db.close();
        } catch (SQLException e) {
            db.close();
        } catch (Exception e){
            db.close();
        }
    }

    /**
     * Type 12, the counterpart of type 13. It sets the delete status of the recipient's chat list
     * row to 1, which hides the row without deleting it.
     */
    private void removeFromChatList(JSONObject json) {
        db = new LocalDBHandler(this);
        db.open();

        try{
            String id = json.getString("id");
            String recipient = json.getString("recipient");
            String sender = json.getString("sender");

            //remove group from chat list
            db.updateChatListDeleteStatus(recipient, 1);

            if (!NotificationUtils.isAppIsInBackground(getApplicationContext())) {
                Intent pushNotification = new Intent("remove_from_chat_list");
                pushNotification.putExtra("id", id);
                pushNotification.putExtra("sender", sender);
                pushNotification.putExtra("recipient", recipient);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
            }

            db.close();

        }catch(JSONException je){
            db.close();
        } catch (SQLException e) {
            db.close();
        } catch (Exception e){
            db.close();
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent, int type) {
        // setFlags overwrites any flags the caller set. NEW_TASK together with CLEAR_TASK makes
        // the tapped notification start the target in a fresh task. The type is passed through
        // unchanged to NotificationUtils.
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, intent, type);
    }

}
