/*
 * Sends one chat text message per intent to the server and records the result in the local
 * database. onHandleIntent reads the message fields from the intent extras and, by the group flag,
 * passes them to sendToGroup or sendToPersonal, which each post a Volley form request. The answer
 * updates the local row found by the message's temporary id. On success it sets sendStatus to 1
 * and stores the server's id, text and times; on any failure it sets sendStatus to -1. Either way
 * it then sends a local broadcast naming the recipient, the final id and the temporary id. A
 * timeout sends the same request again instead of marking the row failed.
 */
package com.sollaro.osmessenger.Services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendTextService extends IntentService {

    /**
     * The callbacks read these fields when a response arrives, not when the request was made. If
     * another intent has been handled since, they see the objects that intent assigned. Each
     * request sends its own copy of sendText.
     */
    private SessionLoginSharedPref loginSession;
    private HashMap<String, String> dataUser;
    private LocalDBHandler db;
    private Intent sendText;

    /**
     * IntentService uses the name passed to its superclass for its worker thread.
     */
    public SendTextService() {
        super(SendTextService.class.getName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing flag counts as false, so an intent without it takes the personal path.
        boolean isPublic = intent.getBooleanExtra("is_intent_group_send_text", false);
        // The database handler, broadcast template and session are rebuilt for every intent. The
        // session's user details supply the access token on both paths, and the sender id and name
        // on the group path.
        db = new LocalDBHandler(this);
        sendText =  new Intent("send_text_broadcast");
        loginSession = new SessionLoginSharedPref(this);
        dataUser = loginSession.getUserDetails();
        Log.e("send", "called");

        if (isPublic) {
            // The group path reads no sender id from the intent, because getParams in sendToGroup
            // takes it from the session.
            String recipientId = intent.getStringExtra("sendtext_recipientid");
            String messageCotent = intent.getStringExtra("sendtext_messagecontent");
            String mnc = intent.getStringExtra("sendtext_mnc");
            String lac = intent.getStringExtra("sendtext_lac");
            String mcc = intent.getStringExtra("sendtext_mcc");
            String cid = intent.getStringExtra("sendtext_cid");
            String iv = intent.getStringExtra("sendtext_iv");
            String longitude = intent.getStringExtra("sendtext_longitude");
            String latitude = intent.getStringExtra("sendtext_latitude");
            String isR = intent.getStringExtra("sendtext_isreply");
            String rID = intent.getStringExtra("sendtext_replyid");
            String isB = intent.getStringExtra("sendtext_isburn");
            String burnT = intent.getStringExtra("sendtext_burntime");
            String fwF = intent.getStringExtra("sendtext_isforward");
            String fwFrom = intent.getStringExtra("sendtext_forwardfrom");
            String isM = intent.getStringExtra("sendtext_ismap");
            String lMa = intent.getStringExtra("sendtext_latitudemap");
            String LoMa = intent.getStringExtra("sendtext_longitudemap");
            // The temporary id is the key of the local row being sent. Every outcome updates that
            // row, and the broadcast carries this id so listeners can match the message.
            String idTmp = intent.getStringExtra("sendtext_tempid");



            // Argument order must match sendToGroup's signature, where the group id and text come
            // before the network codes.
            sendToGroup(recipientId,messageCotent,mnc,lac,mcc,cid,iv,longitude,latitude, isR,rID,isB,burnT,fwF,fwFrom,isM,lMa,LoMa,idTmp);
        } else {
            String mnc = intent.getStringExtra("sendtext_mnc");
            String mcc = intent.getStringExtra("sendtext_mcc");
            String lac = intent.getStringExtra("sendtext_lac");

            String cid = intent.getStringExtra("sendtext_cid");
            String longitude = intent.getStringExtra("sendtext_longitude");
            String latitude = intent.getStringExtra("sendtext_latitude");
            String iv = intent.getStringExtra("sendtext_iv");
            String messageCotent = intent.getStringExtra("sendtext_messagecontent");
            String SenderID = intent.getStringExtra("sendtext_senderid");
            String recipientId = intent.getStringExtra("sendtext_recipientid");
            String isR = intent.getStringExtra("sendtext_isreply");
            String rID = intent.getStringExtra("sendtext_replyid");
            String isB = intent.getStringExtra("sendtext_isburn");
            String burnT = intent.getStringExtra("sendtext_burntime");
            String fwF = intent.getStringExtra("sendtext_isforward");
            String fwFrom = intent.getStringExtra("sendtext_forwardfrom");
            String isM = intent.getStringExtra("sendtext_ismap");
            String lMa = intent.getStringExtra("sendtext_latitudemap");
            String LoMa = intent.getStringExtra("sendtext_longitudemap");
            String idTmp = intent.getStringExtra("sendtext_tempid");



            // The argument order differs from sendToGroup: here the network codes come first and
            // the recipient id follows the sender id. The device position fills lng and lat, while
            // the map coordinates lMa and LoMa fill the parameters named latitude and longitude.
            sendToPersonal(mnc,mcc,lac,cid,longitude,latitude,iv,messageCotent,SenderID,recipientId,isR,rID,isB,burnT,fwF,fwFrom,isM,lMa,LoMa,idTmp);
        }
    }


    /**
     * Posts a personal message and settles the row keyed by tempId as either sent or failed. All
     * arguments are final so the listeners and getParams can read them later, and the timeout
     * handler passes the very same values back into this method.
     */
    private void sendToPersonal(final String mnc, final String mcc, final String lac, final String cid, final String lng, final String lat, final String IV, final String messageContent, final String senderID, final String recipientId, final String isReply, final String replyId, final String isBurn, final String burnTime, final String isForward, final String forwardForm, final String isMap, final String latitude, final String longitude, final String tempId) {
        Log.e("sendToPersonal", "called");
        // A copy per request: two answers filling one shared intent before it is delivered would
        // both report the second message.
        final Intent sendText = new Intent(this.sendText);

        // The request is only queued here. The listeners run later, after this method and possibly
        // onHandleIntent have returned.
        StringRequest strReq = new StringRequest(Request.Method.POST, Url.sendPersonalMessage, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.e("hasil", response);


                    // Parsing json object response


                    JSONObject jsonMaster = new JSONObject(response);


                    // The flag is true exactly when the server's "error" field is the string
                    // "false", so this branch is the success path. Any other value (the server
                    // refused the message) is thrown to the catch below, which marks it failed.
                    boolean success = jsonMaster.getString("error").equals("false") ;
                    if (success) {


                        // The row is found by the temporary id and its messageID is replaced by
                        // the server's msgId, so later lookups of this row must use msgId.
                        // Example: a row saved under tempId t1 that gets msgId 42 back becomes
                        // messageID 42 with sendStatus 1, and the broadcast carries both 42 and
                        // t1.
                        db.open();
                        ContentValues dataSend = new ContentValues();
                        dataSend.put("messageID", jsonMaster.getString("msgId"));
                        JSONObject dataMsg = jsonMaster.getJSONObject("message");
                        dataSend.put("textMessage", dataMsg.getString("message"));
                        // timeKey and date come from the nested message object, not the top level.
                        // If either is missing, getString throws and the catch marks the row
                        // failed instead.
                        dataSend.put("timeKey", dataMsg.getString("timeKey"));
                        dataSend.put("createdAt", dataMsg.getString("date"));
                        dataSend.put("sendStatus", 1);
                        // The chat's id on the server, which a first message from the contacts list does not know yet.
                        if (jsonMaster.has("chatListId")) dataSend.put("chatListId", jsonMaster.getString("chatListId"));
                        db.updatePersonalChatByMessageId(tempId, dataSend);
                        db.close();
                        sendText.putExtra("id_sendtext_broadcast", recipientId);
                        sendText.putExtra("message_id_sendtext_braodcast", jsonMaster.getString("msgId"));
                        sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);

                        // The broadcast goes through LocalBroadcastManager, so it reaches only
                        // receivers in this app registered for send_text_broadcast.
                        LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(sendText);
                    } else throw new JSONException(jsonMaster.optString("message"));



                } catch (Exception e) {
                    // This covers malformed JSON, missing fields, a refusal and database errors, so
                    // the row is marked failed even if the success update had already started.
                    e.printStackTrace();

                    Log.e("errorSend", e.toString());

                    // On failure the row keeps its temporary id and only sendStatus changes, to
                    // -1. The broadcast puts tempId in both id extras, so a receiver reading
                    // either extra still finds the local row.
                    db.open();
                    ContentValues dataSend = new ContentValues();
                    dataSend.put("sendStatus", -1);
                    db.updatePersonalChatByMessageId(tempId, dataSend);
                    db.close();
                    sendText.putExtra("id_sendtext_broadcast", recipientId);
                    sendText.putExtra("message_id_sendtext_braodcast", tempId);
                    sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);



                    LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(sendText);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
               // A timeout resends with the same tempId through a new request. It leaves the row's
               // status unchanged and sends no broadcast for this attempt. Every other Volley
               // error marks the row failed.
               if (error instanceof TimeoutError) {
                    sendToPersonal( mnc, mcc, lac, cid, lng, lat, IV, messageContent,senderID,recipientId,
                            isReply,replyId,
                            isBurn,burnTime,isForward,forwardForm,isMap,latitude,longitude,tempId);
                } else {
                    Log.e("serviceSendText", error.toString());
                    db.open();
                    ContentValues dataSend = new ContentValues();
                    dataSend.put("sendStatus", -1);
                    db.updatePersonalChatByMessageId(tempId, dataSend);
                    db.close();
                    sendText.putExtra("id_sendtext_broadcast", recipientId);
                    sendText.putExtra("message_id_sendtext_braodcast", tempId);
                    sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);



                    LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(sendText);
               }




            }
        }) {

            // Volley calls this when it writes the request body. A resend after a timeout builds a
            // new request, so it posts the same argument values again.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                params.put("mnc", mnc);
                params.put("mcc", mcc);
                params.put("lac", lac);
                params.put("cid", cid);
                params.put("lng", lng);
                params.put("lat", lat);
                params.put("iv", IV);
                params.put("messageText", messageContent);
                // On this path the sender comes from the intent extra, not from the session.
                params.put("accountId", senderID);
                params.put("profileId", recipientId);
                // Text-only sends: the file flag is fixed at 0, and the same fixed client id goes
                // out on both paths.
                params.put("containtFile", "0");
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                params.put("isReply", isReply);
                // Both paths send the reply id under the key replayId.
                params.put("replayId", replyId);
                params.put("isBurn", isBurn);
                params.put("burnTime", burnTime);
                params.put("isForward", isForward);
                params.put("forwardedFrom", forwardForm);
                params.put("isMap", isMap);
                params.put("latitudeForMap", latitude);
                params.put("longitudeForMap", longitude);


                return params;
            }

        };

        // Both requests use a 0 ms initial timeout with Volley's default retry count and backoff
        // multiplier. A TimeoutError that reaches the error listener is answered by a fresh send,
        // not by a failure status.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Follows the same flow as sendToPersonal, but against the group endpoint and the group chat
     * table, and it stores no chatListId. The sender id and name come from the session rather than
     * from the intent.
     */
    private void sendToGroup(final String GroupRecipientID, final String message, final String mnc, final String lac, final String mcc, final String cid, final String IV, final String longitude, final String latitude, final String isReply, final String replyId, final String isBurn, final String burnTime, final String isForward, final String forwardForm, final String isMap, final String latitudeMap, final String longitudeMap, final String tempId) {
        final Intent sendText = new Intent(this.sendText);

        StringRequest strReq = new StringRequest(Request.Method.POST, Url.sendGroupMessages, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.e("JSONSEND", response.toString());

                try {
                    JSONObject jsonMaster = new JSONObject(response);


                    boolean success = jsonMaster.getString("error").equals("false") ;
                    // Only an "error" value of exactly "false" counts as success. Anything else
                    // is thrown to the catch below, which marks the row failed.
                    if (success) {


                        db.open();
                        ContentValues dataSend = new ContentValues();
                        dataSend.put("messageID", jsonMaster.getString("msgId"));
                        JSONObject dataMsg = jsonMaster.getJSONObject("message");
                        dataSend.put("textMessage", dataMsg.getString("message"));
                        dataSend.put("timeKey", dataMsg.getString("timeKey"));
                        dataSend.put("createdAt", dataMsg.getString("date"));
                        dataSend.put("sendStatus", 1);
                        // Updates the group table, not the personal one, so only a tempId that
                        // belongs to a group row takes effect here.
                        db.updateGroupChatByMessageId(tempId, dataSend);
                        db.close();
                        sendText.putExtra("id_sendtext_broadcast", GroupRecipientID);
                        sendText.putExtra("message_id_sendtext_braodcast", jsonMaster.getString("msgId"));
                        sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);

                        LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(sendText);
                    } else throw new JSONException(jsonMaster.optString("message"));


                } catch (JSONException e) {
                    // Parse errors, missing fields and server refusals end here: sendStatus
                    // becomes -1 and tempId is broadcast as both ids.
                    db.open();
                    ContentValues dataSend = new ContentValues();
                    dataSend.put("sendStatus", -1);
                    db.updateGroupChatByMessageId(tempId, dataSend);
                    db.close();
                    sendText.putExtra("id_sendtext_broadcast", GroupRecipientID);
                    sendText.putExtra("message_id_sendtext_braodcast", tempId);
                    sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);



                    LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(sendText);
                } catch (Exception e) {
                    db.open();
                    ContentValues dataSend = new ContentValues();
                    dataSend.put("sendStatus", -1);
                    db.updateGroupChatByMessageId(tempId, dataSend);
                    db.close();
                    sendText.putExtra("id_sendtext_broadcast", GroupRecipientID);
                    sendText.putExtra("message_id_sendtext_braodcast", tempId);
                    sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);



                    LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(sendText);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // As on the personal path, a timeout resends with the same arguments and tempId
                // without touching the row.
                if (error instanceof TimeoutError) {

                    sendToGroup(GroupRecipientID,message,mnc,lac,mcc,cid,IV,longitude,latitude,isReply,replyId,isBurn,burnTime,isForward,forwardForm,isMap,latitudeMap,longitudeMap,tempId);

                } else {
                    db.open();
                    ContentValues dataSend = new ContentValues();
                    dataSend.put("sendStatus", -1);
                    db.updateGroupChatByMessageId(tempId, dataSend);
                    db.close();
                    sendText.putExtra("id_sendtext_broadcast", GroupRecipientID);
                    sendText.putExtra("message_id_sendtext_braodcast", tempId);
                    sendText.putExtra("message_tmp_id_sendtext_braodcast", tempId);



                    LocalBroadcastManager.getInstance(SendTextService.this).sendBroadcast(sendText);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();

                // group_chat_id carries the group id, which is also broadcast as the recipient id.
                params.put("group_chat_id", GroupRecipientID);
                params.put("sender_id", dataUser.get("user_id"));
                params.put("sender_name", dataUser.get("nama"));
                params.put("message", message);
                // No file is attached on this path, so the file flag is 0 and the file type is
                // empty.
                params.put("has_file", "0");
                params.put("file_type", "");
                params.put("mnc", mnc);
                params.put("lac", lac);
                params.put("mcc", mcc);
                params.put("cid", cid);
                params.put("iv", IV);
                params.put("longitude", longitude);
                params.put("latitude", latitude);
                params.put("clientId", "1767");
                params.put("accessToken", dataUser.get("access_token"));
                params.put("isReply", isReply);
                params.put("replayId", replyId);
                params.put("isBurn", isBurn);
                params.put("burnTime", burnTime);
                params.put("isForward", isForward);
                params.put("forwardedFrom", forwardForm);
                params.put("isMap", isMap);
                params.put("latitudeForMap", latitudeMap);
                params.put("longitudeForMap", longitudeMap);

                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq);
    }

}
