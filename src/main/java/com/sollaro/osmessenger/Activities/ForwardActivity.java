/*
 * Lets the user choose a group or contact to forward one or more messages to, then sends them and
 * records the result locally. On creation the list is built from the local database: group chats
 * come from the chat list, and personal entries come from the stored contacts, joined by user id
 * to any existing personal chat through a JSON snapshot (json_string) that cari_id and cari_nama
 * search. The device address book is then sent to the server, the contacts table is rewritten from
 * the reply, and the list is rebuilt. Tapping an entry encrypts every message from the
 * "forwardList" extra with a key and IV derived from user ids, posts them in one batch, stores the
 * returned messages and chat-list rows, and restarts MainActivity.
 */
package com.sollaro.osmessenger.Activities;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.ChatListModel;
import com.sollaro.osmessenger.Models.Contact;
import com.sollaro.osmessenger.Models.ForwardPassIntentModel;
import com.sollaro.osmessenger.Networks.GsonModel.RequestContactsModel;
import com.sollaro.osmessenger.Networks.GsonModel.RequestForwardGroupModel;
import com.sollaro.osmessenger.Networks.GsonModel.RequestForwardPersonalModel;
import com.sollaro.osmessenger.Networks.GsonModel.ResponseContacts;
import com.sollaro.osmessenger.Networks.GsonModel.ResponseForward;
import com.sollaro.osmessenger.Networks.GsonModel.ResponseForwardDataList;
import com.sollaro.osmessenger.Networks.RetrofitInterfaces.ForwardInterface;
import com.sollaro.osmessenger.Networks.RetrofitInterfaces.SyncContactsInterface;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ForwardViewAdapter;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.GpsLocationSharedPref;
import com.sollaro.osmessenger.Utilities.PhoneInfoHelper;
import com.sollaro.osmessenger.Utilities.RecyclerItemClickListener;
import com.sollaro.osmessenger.Utilities.RetrofitServiceGenerator;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;
import com.master.permissionhelper.PermissionHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForwardActivity extends CustomBaseActivity {

    /**
     * Both list and the adapter share the same backing list, so clearing and refilling it in
     * getForwardList followed by notifyDataSetChanged is how the screen is refreshed.
     */
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;
    private ChatListModel model;
    private List<ChatListModel> list;
    private List<RequestContactsModel> phone;
    private LocalDBHandler db;
    private ForwardViewAdapter adapter;
    private SessionLoginSharedPref sessionLoginSharedPref;
    private GpsLocationSharedPref locationSharedPref;
    private HashMap<String, String> dataLogin,dataLocation;
    private SessionLoginSharedPref loginSession;
    /**
     * mnc, mcc, lac and cid stay null when coarse location is not granted or PhoneInfoHelper
     * throws a NullPointerException, and are then sent as null in every forward request.
     */
    private String forwardFrom,forwardName,recipientName,mnc,mcc,lac,cid,json_string,isBurn,burnTime;
    /**
     * Holds one JSON object per chat-list row, groups and personal chats alike, built in
     * getForwardList; json_string is its serialized form and is what cari_id and cari_nama parse.
     */
    private JSONArray json_list;
    private SearchView search;
    private ProgressDialog progressDialog;
    private AESHelper aes;
    private boolean toGroup = false;
    /**
     * Messages to forward, read from the "forwardList" parcelable extra; each entry becomes one
     * request in the batch sent to the chosen recipient.
     */
    private ArrayList<ForwardPassIntentModel> forwardListIntent;
    private PhoneInfoHelper infoHelper;
    private PermissionHelper permissionHelper;
    /**
     * Request code handed to PermissionHelper for the coarse location request.
     */
    private int ASSES_COARSE_LOCATION = 1;
    private String isReply = "0";
    private String replyId = "0";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        try {
            // When the privilege JSON has "screenshot" set to false, FLAG_SECURE blocks
            // screenshots and screen recording of this window; if the string cannot be parsed or
            // lacks the key, the exception is swallowed and the window stays unflagged.
            JSONObject json = new JSONObject(sessionLoginSharedPref.getPrivilage());
            if(!json.getBoolean("screenshot")){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {

        }
        try {
            JSONObject json = new JSONObject(sessionLoginSharedPref.getPrivilage());
            if(!json.getBoolean("screenshot")){
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {

        }
        phone = new ArrayList<>();
        aes = new AESHelper("AES_KEY_16BYTES_","AES_IV_16BYTES__");
        loadingLayout = (LinearLayout)findViewById(R.id.loadingIndicatorForward);
        recyclerView = (RecyclerView)findViewById(R.id.chat_list_recyclerview_forward);
        search = (SearchView) findViewById(R.id.search_bar_forward);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        db = new LocalDBHandler(this);
        list = new ArrayList<ChatListModel>();
        adapter = new ForwardViewAdapter(this,list);
        recyclerView.setAdapter(adapter);
        loginSession = new SessionLoginSharedPref(this);
        dataLogin = loginSession.getUserDetails();
        locationSharedPref = new GpsLocationSharedPref(this);
        dataLocation = locationSharedPref.getLocationValues();
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Forwarding");
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            forwardListIntent = extras.getParcelableArrayList("forwardList");
        }

        // Cell identifiers are read right away only if permission is already held; otherwise they
        // are read later in setCoarsePermission's granted callback, so forwards sent before the
        // user answers carry null values.
        if (ContextCompat.checkSelfPermission(ForwardActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            infoHelper = new PhoneInfoHelper(this);
            try {
                mnc = infoHelper.getMnc();
                mcc = infoHelper.getMcc();
                lac = infoHelper.getLac();
                cid = infoHelper.getCid();
            }catch (NullPointerException e){

            }
        } else {
            setCoarsePermission();
        }

        // position indexes adapter.getList(), the filtered list the user sees, not the unfiltered
        // list field, so taps stay correct while a search is active.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Entries marked "1" are groups and their recipient id is used as the group id;
                // any other entry is forwarded personally with its chat list id, which is empty
                // for contacts that have no chat yet.
                if (adapter.getList().get(position).getIsGroup().equals("1")){
                    setForwardToGroup(adapter.getList().get(position).getRecipent_id(),forwardListIntent);
                }else{
                    setForwardToPersonal(adapter.getList().get(position).getIdList(),adapter.getList().get(position).getRecipent_id(),forwardListIntent);
                }

                // recipientName is set after the call is enqueued, but the Retrofit callback runs
                // later on the main thread, so the callback that creates a new chat-list row
                // already sees this name.
                recipientName = adapter.getList().get(position).getName();

            }

            @Override
            public void onItemLongClick(int position) {


            }
        }));

        search.setActivated(true);
        search.setQueryHint("Search recipient");
        // Expands the search view and opens the field at once, then clearFocus keeps the keyboard
        // from popping up on entry.
        search.onActionViewExpanded();
        search.setIconified(false);
        search.clearFocus();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-filters the adapter; returning false leaves the default
                // SearchView handling in place.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        // The list is first filled from whatever the database holds; syncAndroidContacts then runs
        // asynchronously and calls getForwardList again after a successful sync.
        getForwardList();
        syncAndroidContacts();
    }

    /**
     * Asks for coarse location through PermissionHelper; only the granted callback reads the cell
     * identifiers, and denial leaves them null without any message.
     */
    public void setCoarsePermission(){
        permissionHelper = new PermissionHelper(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, ASSES_COARSE_LOCATION);
        permissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                infoHelper = new PhoneInfoHelper(ForwardActivity.this);
                try {
                    mnc = infoHelper.getMnc();
                    mcc = infoHelper.getMcc();
                    lac = infoHelper.getLac();
                    cid = infoHelper.getCid();
                }catch (NullPointerException e){

                }
            }

            @Override
            public void onPermissionDenied() {

            }

            @Override
            public void onPermissionDeniedBySystem() {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // permissionHelper exists only if setCoarsePermission ran, so results are forwarded to it
        // only in that case.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Rebuilds the recipient list from two cursors in a fixed order: chat-list rows first, because
     * they fill json_string, which the contact loop then searches through cari_id and cari_nama.
     */
    private void getForwardList() {
        recyclerView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        json_list = new JSONArray();
        try {
            db.open();
            Cursor cursor = db.getChatList();
            // Clearing here lets the method run again after a contact sync without leaving
            // duplicate entries.
            list.clear();
            if(cursor!=null && cursor.getCount() !=0){
                while(cursor.moveToNext()) {
                    String recipentName = cursor.getString(cursor.getColumnIndex("recipient_name"));
                    // Only personal chat names are capitalized; for example "hello WORLD" becomes
                    // "Hello World", while group names keep their stored case.
                    if (cursor.getString(cursor.getColumnIndex("is_group")).equals("0")){
                        recipentName = WordUtils.capitalizeFully(cursor.getString(cursor.getColumnIndex("recipient_name")));
                    }
                    Log.e("recipient",recipentName+" "+cursor.getString(cursor.getColumnIndex("recipient_name")));
                    model = new ChatListModel("",
                            recipentName,
                            "",
                            cursor.getString(cursor.getColumnIndex("last_message_created_at")),
                            cursor.getString(cursor.getColumnIndex("chat_list_id")),
                            cursor.getString(cursor.getColumnIndex("new_message_count")),
                            cursor.getString(cursor.getColumnIndex("recipient_id")),
                            cursor.getString(cursor.getColumnIndex("is_group")));
                    // only groups are listed here; personal chats come through the contacts below
                    if (cursor.getString(cursor.getColumnIndex("is_group")).equals("1")){
                        list.add(model);
                    }

                    // Every row, group or personal, is written to the snapshot so personal-chat
                    // data can be matched to a contact by recipient id below.
                    JSONObject json = new JSONObject();
                    json.put("recipient_name",recipentName);
                    json.put("last_message_created_at",cursor.getString(cursor.getColumnIndex("last_message_created_at")));
                    json.put("chat_list_id", cursor.getString(cursor.getColumnIndex("chat_list_id")));
                    json.put("new_message_count", cursor.getString(cursor.getColumnIndex("new_message_count")));
                    json.put("recipient_id", cursor.getString(cursor.getColumnIndex("recipient_id")));
                    json.put("is_group", cursor.getString(cursor.getColumnIndex("is_group")));

                    json_list.put(json);
                }
            }
            cursor.close();
            json_string = json_list.toString();
            Log.e("JSON",json_list.toString());
            // Each stored contact adds exactly one personal entry, so personal chats whose
            // recipient is not a stored contact do not appear in the picker.
            Cursor c = db.getContacts();
            if(c != null && c.getCount() != 0){
                while (c.moveToNext()){
                    String nomer = WordUtils.capitalizeFully(c.getString(c.getColumnIndex("nomer")));
                    // A contact whose userid equals some chat row's recipient_id reuses that
                    // chat's timestamp, chat list id and unread count; otherwise it gets a fixed
                    // timestamp, empty chat list id and empty count, and its userid as recipient
                    // id.
                    Boolean hasil = cari_id(c.getString(c.getColumnIndex("userid")));
                    if (hasil){
                        JSONObject object = cari_nama(c.getString(c.getColumnIndex("userid")));
                        Log.e("object",object.getString("recipient_name"));
                        model = new ChatListModel("",nomer,"", object.getString("last_message_created_at"), object.getString("chat_list_id"),object.getString("new_message_count"), object.getString("recipient_id"),"0");

                    }else {
                        model = new ChatListModel("",nomer,"", "2020-01-01 00:00:00", "","", c.getString(c.getColumnIndex("userid")),"0");
                    }
                    list.add(model);
                }
            }
            c.close();
            // Sorts with ChatListModel's natural ordering before the adapter is told the data
            // changed.
            Collections.sort(list);
            adapter.notifyDataSetChanged();
            db.close();
        } catch (SQLiteException e) {
            db.close();
        }catch (Exception e){
            db.close();
        }
    }

    /**
     * Collects the address-book numbers in a single form and posts them with the access token; the
     * reply replaces the stored contacts.
     */
    private void syncAndroidContacts(){
        phone.clear();
        // without READ_CONTACTS the query throws: keep the stored contacts
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return;
        // Rows come back in the provider's order, which matters for the duplicate check below.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        String temp ="";
        while(cursor.moveToNext()){
            String nomer = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replace(" ","");
            // normalize local prefixes to the international "62" form
            String tes = StringUtils.substring(nomer,0,2);
            // Worked cases: "+62812..." keeps "2812..." after the first two characters and becomes
            // "62812..."; "0812..." drops the leading 0 and becomes "62812...". Other numbers pass
            // through unchanged.
            if(tes.equals("+6")){
                String s = StringUtils.substring(nomer,2);
                nomer = "6"+s;
            }else if(tes.equals("08")){
                String s = StringUtils.substring(nomer,1);
                nomer = "62"+s;
            }
            // Only a number equal to the one directly before it is skipped, so the same number on
            // rows that are not adjacent is sent more than once; hyphens are removed after this
            // comparison.
            if(!nomer.equals(temp)) {
                RequestContactsModel requestContactsModel = new RequestContactsModel();
                requestContactsModel.setPhone(nomer.replace("-", ""));
                phone.add(requestContactsModel);
            }
            temp = nomer;
        }
        cursor.close();
        Log.i("phone ",""+ phone);
        HashMap<String, Object> data = new HashMap<>();
        data.put("accessToken", dataLogin.get("access_token"));
        SyncContactsInterface service = RetrofitServiceGenerator.createService(SyncContactsInterface.class);
        Call<ResponseContacts> call = service.syncContact(data,phone);
        call.enqueue(new Callback<ResponseContacts>() {
            @Override
            public void onResponse(Call<ResponseContacts> call, Response<ResponseContacts> response) {
                try {
                    // The contacts table is cleared before the body is checked, so the server's
                    // reply fully replaces stored contacts, and a null body or an error response
                    // leaves the table empty until the next successful sync.
                    db.deleteAllContact();
                    ResponseContacts responseContacts = response.body();
                    Log.i("Body",""+response.raw());
                    Log.i("Message",""+responseContacts.getMessage());
                    if (!responseContacts.getError()) {
                        List<Contact> results = new ArrayList<Contact>();
                        results = responseContacts.getContacts();
                        Log.i("Contact",""+results);
                        if(results != null && results.size() > 0){
                            for (Contact contact : results) {
                                Log.e("contanct",contact.getPhone() +" "+contact.getName());
                                // The user's own account is skipped, so it never shows up as a
                                // forward target.
                                if(!(contact.getUserid().equals(dataLogin.get("user_id")))){
                                    if(!db.isContactExist(contact.getUserid())){
                                        // Contacts are upserted by user id; the name is stored
                                        // both in plain form and encrypted, while email and phone
                                        // are stored only encrypted with the fixed-key AESHelper.
                                        db.setContacts(contact.getName(),contact.getUserid(),aes.encryptAES(contact.getName()),aes.encryptAES(contact.getEmail()),aes.encryptAES(contact.getPhone()));
                                    }else{
                                        db.updateContacts(contact.getName(),contact.getUserid(),aes.encryptAES(contact.getName()),aes.encryptAES(contact.getEmail()),aes.encryptAES(contact.getPhone()));
                                    }
                                }
                            }
                            db.close();
                        }
                        else {
                            Toast.makeText(ForwardActivity.this,"Not found any avaliable contact from server",Toast.LENGTH_SHORT).show();
                            db.close();
                        }
                        // Rebuilds the list from the refreshed contacts; this runs only when the
                        // response reports no error.
                        getForwardList();

                    }
                }catch (NullPointerException e){
                    Toast.makeText(ForwardActivity.this, "Not found any avaliable contact from server", Toast.LENGTH_SHORT).show();
                    Log.e("Error", e.getMessage());
                }catch (SQLiteException e){
                    Toast.makeText(ForwardActivity.this, "Database Error", Toast.LENGTH_SHORT).show();
                    Log.e("Error", e.getMessage());
                }catch (Exception e){
                    Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                    Log.e("Error", e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseContacts> call, Throwable t){
                Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Scans the JSON snapshot for a row whose recipient_id equals id and returns true at the first
     * match or false when there is none; if json_string cannot be parsed the error is logged and
     * null is returned.
     */
    public Boolean cari_id(String id) {
        try {
            JSONArray json = new JSONArray(json_string);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                if (obj.getString("recipient_id").equals(id)) {
                    String name = obj.getString("recipient_name");
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.e("ERROR JSON", e.getMessage());
        }
        return null;
    }

    /**
     * Returns the first snapshot row whose recipient_id equals id, or null when there is no match
     * or parsing fails; getForwardList calls it only after cari_id returned true.
     */
    public JSONObject cari_nama(String id) {
        try {
            JSONArray json = new JSONArray(json_string);
            for (int i = 0; i < json.length(); i++) {
                JSONObject obj = json.getJSONObject(i);
                if (obj.getString("recipient_id").equals(id)) {
                    String name = obj.getString("recipient_name");
                    return obj;
                }
            }

        } catch (Exception e) {
            Log.e("ERROR JSON", e.getMessage());
        }
        return null;
    }


    /**
     * Encrypts each message for the group, sends them all in one forwardToGroup call, and on
     * success stores the returned messages as group messages before returning to MainActivity.
     */
    private void setForwardToGroup(final String groupId, final ArrayList<ForwardPassIntentModel>  forwardList){
        progressDialog.show();
        ForwardInterface intr = RetrofitServiceGenerator.createService(ForwardInterface.class);

        // group key is derived from the group id, the IV from group id and own user id
        String vector = StringUtils.substring(groupId,0,8)+StringUtils.substring(dataLogin.get("user_id"),0,8);
        // The key is the first 16 characters of the group id and the IV is the first 8 of the
        // group id followed by the first 8 of the user's id; for example group "abcdefgh12345678z"
        // and user "uvwxyz98k" give key "abcdefgh12345678" and IV "abcdefghuvwxyz98".
        // StringUtils.substring does not throw on shorter ids; it returns what is there.
        AESHelper new_aes = new AESHelper(StringUtils.substring(groupId,0,16),vector);

        ArrayList<RequestForwardGroupModel> list = new ArrayList<>();
        for (ForwardPassIntentModel model : forwardList){
            RequestForwardGroupModel request = new RequestForwardGroupModel();
            request.setIsReply(model.getIsReply());
            request.setMessage(new_aes.encryptAES(model.getMessageToForward()));
            // The IV travels with each message so the receiving side can rebuild the cipher for
            // that message.
            request.setIv(vector);
            request.setGroupId(groupId);
            request.setAccessToken(dataLogin.get("access_token"));
            request.setAccountId(dataLogin.get("user_id"));
            request.setClientId("CLIENT_ID_PLACEHOLDER");
            request.setContaintFile(model.getContaintFile());
            request.setFileName(model.getFilename());
            request.setFilePath(model.getPathfile());
            request.setForwardedFrom(model.getForwardFrom());
            request.setForwardName(model.getForwardName());
            request.setMcc(mcc);
            request.setMnc(mnc);
            request.setCid(cid);
            request.setLac(lac);
            // Latitude and longitude come from the stored GPS preferences, not from a fresh fix.
            request.setLatitude(dataLocation.get("latitudeGps"));
            request.setLongitude(dataLocation.get("longitudeGps"));
            request.setIsBurn(model.getIsBurn());
            request.setBurnTime(model.getBurnTime());
            request.setReplayId(model.getReplyId());
            request.setIsMap(model.getIsMap());
            request.setLongitudeForMap(model.getMapLongitude());
            request.setLatitudeForMap(model.getMapLatitude());
            list.add(request);
        }
        Call<ResponseForward> call = intr.forwardToGroup(list);
        call.enqueue(new Callback<ResponseForward>() {
            @Override
            public void onResponse(Call<ResponseForward> call, Response<ResponseForward> response) {
                try {
                    ResponseForward responseForward = response.body();
                    if (!responseForward.getError()) {
                        List<ResponseForwardDataList> dataList = responseForward.getData();
                        // The database stays open for the whole loop and is closed once after it;
                        // an exception inside the loop goes to the catch blocks without reaching
                        // this close.
                        db.open();
                        for (ResponseForwardDataList list : dataList){

                            // Each message the server returns is stored locally as already sent,
                            // with its file URL built from Url.urlGetPersonalFile plus the message
                            // id.
                            db.setGroupMessage(
                                    list.getSenderId(),
                                    dataLogin.get("nama"),
                                    list.getRecipientId(),
                                    list.getId(),
                                    list.getMessage(),
                                    list.getTimeKey(),
                                    list.getHasFile(),
                                    list.getFileName(),
                                    "",
                                    list.getFilePath(),
                                    Url.urlGetPersonalFile + list.getId(),
                                    "",
                                    0,
                                    list.getIsReply(),
                                    list.getReplyId(),
                                    list.getIsForwarded(),
                                    list.getForwardedFrom(),
                                    list.getForwardName(),
                                    list.getIsmap(),
                                    list.getMapLongitude(),
                                    list.getMapLatitude(),
                                    list.getIsBurn(),
                                    list.getBurnTime(),
                                    1,
                                    "",
                                    list.getCreatedAt(),
                                    0
                            );

                            // An existing chat-list row for the group is updated with the latest
                            // message; otherwise a new row is created using the name captured when
                            // the entry was tapped. This call passes 1 where the personal path
                            // passes 0.
                            if (db.isChatListExistByRecipientId(list.getRecipientId())) {
                                db.updateChatListFromSenderByRecipientId(
                                        list.getRecipientId(),
                                        list.getMessage(),
                                        list.getCreatedAt(),
                                        list.getHasFile(),
                                        list.getSenderId(),
                                        list.getTimeKey()
                                );
                            } else {
                                db.setChatList(
                                        list.getChatListId(),
                                        list.getSenderId(),
                                        list.getRecipientId(),
                                        recipientName,
                                        Url.urlGetPersonalPicProfile + list.getRecipientId(),
                                        1,
                                        list.getMessage(),
                                        list.getCreatedAt(),
                                        list.getHasFile(),
                                        list.getSenderId(),
                                        Integer.valueOf(list.getTimeKey()),
                                        0);
                            }

                        }
                        db.close();
                    } else {
                        // the server refused the forward: nothing is stored and the picker stays open
                        progressDialog.dismiss();
                        Toast.makeText(ForwardActivity.this, "Forward failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Reached only after a successful response; NEW_TASK with CLEAR_TASK drops
                    // this activity and everything under it, so MainActivity starts as the only
                    // screen.
                    Intent intent = new Intent(ForwardActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();
                }catch (NullPointerException n){
                    Log.e("Null?", n.toString());
                    progressDialog.dismiss();
                    Toast.makeText(ForwardActivity.this,"Network Time Out",Toast.LENGTH_SHORT).show();

                }catch (Exception e){
                    Log.e("error?", e.toString());
                    progressDialog.dismiss();
                    Toast.makeText(ForwardActivity.this,"Network Time Out",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseForward> call, Throwable t) {
                // Transport failure: nothing is stored and the picker stays open for another try.
                progressDialog.dismiss();
                Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Personal counterpart of setForwardToGroup: the same batch request and local storage, with
     * the chat list id and recipient id sent in every request and messages stored as personal
     * messages.
     */
    private void setForwardToPersonal(final String chatListId,final String recipientId, final ArrayList<ForwardPassIntentModel>  forwardList){
        progressDialog.show();
        ForwardInterface intr = RetrofitServiceGenerator.createService(ForwardInterface.class);

        // key and IV are built from the prefixes of both user ids
        String recipientPrefix = StringUtils.substring(recipientId,0,8);
        String myPrefix =  StringUtils.substring(dataLogin.get("user_id"),0,8);

        String vector = recipientPrefix+myPrefix;
        // Both sides use the same two 8-character prefixes in opposite order: the key is own
        // prefix then recipient prefix, the IV is recipient prefix then own prefix. For example
        // user "11112222x" and recipient "aaaabbbby" give key "11112222aaaabbbb" and IV
        // "aaaabbbb11112222".
        AESHelper new_aes = new AESHelper(myPrefix+recipientPrefix,vector);

        List<RequestForwardPersonalModel> list = new ArrayList<>();
        for (ForwardPassIntentModel model : forwardList){
            RequestForwardPersonalModel request = new RequestForwardPersonalModel();
            request.setAccessToken(dataLogin.get("access_token"));
            request.setAccountId(dataLogin.get("user_id"));
            request.setClientId("CLIENT_ID_PLACEHOLDER");
            request.setContaintFile(model.getContaintFile());
            request.setFileName(model.getFilename());
            request.setFilePath(model.getPathfile());
            request.setForwardedFrom(model.getForwardFrom());
            request.setForwardName(model.getForwardName());
            request.setMcc(mcc);
            request.setMnc(mnc);
            request.setCid(cid);
            request.setLac(lac);
            request.setLatitude(dataLocation.get("latitudeGps"));
            request.setLongitude(dataLocation.get("longitudeGps"));
            request.setIsBurn(model.getIsBurn());
            request.setBurnTime(model.getBurnTime());
            request.setReplayId(model.getReplyId());
            request.setIsReply(model.getIsReply());
            request.setMessage(new_aes.encryptAES(model.getMessageToForward()));
            request.setRecipient(recipientId);
            request.setIv(vector);
            // chatListId is empty when the tapped contact had no existing chat.
            request.setChatId(chatListId);
            request.setIsMap(model.getIsMap());
            request.setLongitudeForMap(model.getMapLongitude());
            request.setLatitudeForMap(model.getMapLatitude());
            list.add(request);
        }
        Call<ResponseForward> call = intr.forwardToPersonal(list);
        call.enqueue(new Callback<ResponseForward>() {
            @Override
            public void onResponse(Call<ResponseForward> call, Response<ResponseForward> response) {
                try {
                    ResponseForward responseForward = response.body();
                    if (!responseForward.getError()) {
                        List<ResponseForwardDataList> dataList = responseForward.getData();
                        db.open();
                        for (ResponseForwardDataList list : dataList){

                            // Unlike the group store, each personal message row begins with the
                            // chat list id that the server returns.
                            db.setPersonalMessage(
                                    list.getChatListId(),
                                    list.getSenderId(),
                                    dataLogin.get("nama"),
                                    list.getRecipientId(),
                                    list.getId(),
                                    list.getMessage(),
                                    list.getTimeKey(),
                                    list.getHasFile(),
                                    list.getFileName(),
                                    "",
                                    list.getFilePath(),
                                    Url.urlGetPersonalFile + list.getId(),
                                    "",
                                    0,
                                    list.getIsReply(),
                                    list.getReplyId(),
                                    list.getIsForwarded(),
                                    list.getForwardedFrom(),
                                    list.getForwardName(),
                                    list.getIsmap(),
                                    list.getMapLongitude(),
                                    list.getMapLatitude(),
                                    list.getIsBurn(),
                                    list.getBurnTime(),
                                    1,
                                    "",
                                    list.getCreatedAt(),
                                    0
                            );

                            // A new chat-list row for a first conversation takes its id from the
                            // server's chat list id and its name from the tapped entry; this path
                            // passes 0 where the group path passes 1.
                            if (db.isChatListExistByRecipientId(list.getRecipientId())) {
                                db.updateChatListFromSenderByRecipientId(
                                        list.getRecipientId(),
                                        list.getMessage(),
                                        list.getCreatedAt(),
                                        list.getHasFile(),
                                        list.getSenderId(),
                                        list.getTimeKey()
                                );
                            } else {
                                db.setChatList(
                                        list.getChatListId(),
                                        list.getSenderId(),
                                        list.getRecipientId(),
                                        recipientName,
                                        Url.urlGetPersonalPicProfile + list.getRecipientId(),
                                        0,
                                        list.getMessage(),
                                        list.getCreatedAt(),
                                        list.getHasFile(),
                                        list.getSenderId(),
                                        Integer.valueOf(list.getTimeKey()),
                                        0);
                            }

                        }
                        db.close();
                    } else {
                        // the server refused the forward: nothing is stored and the picker stays open
                        progressDialog.dismiss();
                        Toast.makeText(ForwardActivity.this, "Forward failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // As in the group path, success clears the task and opens MainActivity; error
                    // responses returned earlier and kept the picker open.
                    Intent intent = new Intent(ForwardActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    progressDialog.dismiss();
                }catch (NullPointerException n){
                    progressDialog.dismiss();
                    Toast.makeText(ForwardActivity.this,"Network Time Out",Toast.LENGTH_SHORT).show();

                }catch (Exception e){
                    Log.e("error?", e.toString());
                    progressDialog.dismiss();
                    Toast.makeText(ForwardActivity.this,"Network Time Out",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseForward> call, Throwable t) {
                // Logs the transport error before the same dismiss-and-toast handling as the group
                // path.
                Log.e("Upload error:", t.toString());
                progressDialog.dismiss();
                Toast.makeText(ForwardActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
