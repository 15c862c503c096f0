/*
 * Syncs device contacts with the server. It reads every phone number from the contacts provider,
 * rewrites "+6" and "08" prefixes, drops adjacent repeats and posts the list with the user's
 * access token. Each returned contact other than the user is inserted or updated in the local
 * database with name, email and phone encrypted. The request runs synchronously on the job thread
 * and passes its outcome to a callback object. The callback writes the shared result field, which
 * onRunJob then returns.
 */
package com.sollaro.osmessenger.Jobs;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.core.content.ContextCompat;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.Contact;
import com.sollaro.osmessenger.Networks.GsonModel.RequestContactsModel;
import com.sollaro.osmessenger.Networks.GsonModel.ResponseContacts;
import com.sollaro.osmessenger.Networks.RetrofitInterfaces.SyncContactsInterface;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.RetrofitServiceGenerator;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;
import com.evernote.android.job.Job;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PeriodicJob extends Job {
    /**
     * Must match the tag used when scheduling in AppController and the case in
     * MessengerJobCreator, or no job is created for the scheduled runs.
     */
    public static final String TAG = "osmessenger_periodic";
    LocalDBHandler db;
    SessionLoginSharedPref loginSharedPref;
    HashMap<String, String> dataLogin;
    AESHelper aes;
    List<RequestContactsModel> phone;
    /**
     * A field rather than a local so the anonymous callback can assign it; it stays SUCCESS when
     * the run has nothing to do.
     */
    Result result = Result.SUCCESS;

    /**
     * Works only on periodic runs for a logged-in user with READ_CONTACTS granted. On any other
     * path there is nothing to do and the run ends with SUCCESS.
     */
    @Override
    protected Result onRunJob(Params params) {
        // Every field is rebuilt on each run from the job's context.
        db = new LocalDBHandler(getContext());
        loginSharedPref = new SessionLoginSharedPref(getContext());
        dataLogin = loginSharedPref.getUserDetails();

        phone = new ArrayList<>();

        // One helper encrypts every contact field stored during this run.
        aes = new AESHelper("AES_KEY_16BYTES_", "AES_IV_16BYTES__");

        //write databases

        try{
            // The database must be open before the callback writes to it; an exception on open
            // goes to the outer catch and ends the run with FAILURE.
            db.open();
            if((loginSharedPref.checkLogin()) && (params.isPeriodic())){
                phone.clear();

                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {

                    //read contact
                    Cursor phones = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,null,null, null);

                    // Holds the previous row's rewritten number, so only consecutive duplicates
                    // are skipped; the same number in non-adjacent rows is sent twice.
                    String phoneBefore = "";

                    while (phones.moveToNext())
                    {
                        // A null number makes replace throw, and the outer catch turns that into
                        // FAILURE.
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNumber = phoneNumber.replace(" ", "");

                        // StringUtils.substring clamps the range, so a number shorter than two
                        // characters gives a shorter prefix instead of throwing.
                        String sub = StringUtils.substring(phoneNumber, 0, 2);

                        // For example "+62812 345" becomes "+62812345" after the spaces go, then
                        // "6" plus "2812345" gives "62812345".
                        if (sub.equals("+6")) {
                            phoneNumber = "6" + StringUtils.substring(phoneNumber, 2);
                        } else if (sub.equals("08")) {
                            // For example "0812345" becomes "62" plus "812345", that is
                            // "62812345", the same form as the "+6" case.
                            phoneNumber = "62" + StringUtils.substring(phoneNumber, 1);
                        }

                        // Compared before dashes are removed, so "0812-345" and "0812345" in
                        // adjacent rows are both sent, each as "62812345".
                        if(!phoneNumber.equals(phoneBefore)){
                            RequestContactsModel requestContactsModel = new RequestContactsModel();
                            requestContactsModel.setPhone(phoneNumber.replace("-", ""));

                            phone.add(requestContactsModel);
                        }

                        phoneBefore = phoneNumber;
                    }
                    phones.close();

                    // Object values, the header map type that the other callers of syncContact use.
                    HashMap<String, Object> headers = new HashMap<>();
                    headers.put("accessToken", dataLogin.get("access_token"));
                    SyncContactsInterface service = RetrofitServiceGenerator.createService(SyncContactsInterface.class);
                    // The whole collected list is the request body, even when it is empty.
                    Call<ResponseContacts> call = service.syncContact(headers, phone);

                    // The job thread waits for the answer (execute), so the callback has set
                    // result before the job returns it.
                    Callback<ResponseContacts> callback = new Callback<ResponseContacts>() {
                        @Override
                        public void onResponse(Call<ResponseContacts> call, Response<ResponseContacts> response) {
                            try{
                                // On an unsuccessful HTTP answer Retrofit gives a null body, which
                                // makes getError throw; the catch below then sets FAILURE.
                                ResponseContacts contactsModel = response.body();
                                // An error flag from the server sets FAILURE and nothing is
                                // written.
                                if(!contactsModel.getError()){
                                    List<Contact> contacts = new ArrayList<>();
                                    contacts = contactsModel.getContacts();
                                    Integer counter = 1;
                                    for (Contact contact : contacts){
                                        // Skips the logged-in user's own entry, matched by user
                                        // id.
                                        if(!contact.getUserid().equals(dataLogin.get("user_id"))){
                                            // Whether the user id already exists decides between
                                            // insert and update; the name is passed both as given
                                            // and encrypted.
                                            if(!db.isContactExist(contact.getUserid())){
                                                db.setContacts(contact.getName(), contact.getUserid(), aes.encryptAES(contact.getName()), aes.encryptAES(contact.getEmail()), aes.encryptAES(contact.getPhone()));
                                            } else {
                                                db.updateContacts(contact.getName(), contact.getUserid(), aes.encryptAES(contact.getName()), aes.encryptAES(contact.getEmail()), aes.encryptAES(contact.getPhone()));
                                            }
                                            counter++;
                                        }

                                    }
                                    result = Result.SUCCESS;
                                } else{
                                   result = Result.FAILURE;
                                }
                            } catch (NullPointerException e){
                                result = Result.FAILURE;
                            } catch (Exception e){
                                result = Result.FAILURE;
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseContacts> call, Throwable t) {
                            result = Result.FAILURE;
                        }
                    };
                    try {
                        // execute blocks until the server answers; an IOException goes to
                        // onFailure, while other exceptions reach the outer catch.
                        callback.onResponse(call, call.execute());
                    } catch (IOException e) {
                        callback.onFailure(call, e);
                    }
                }
            }
        } catch (Exception e){
            // Any exception outside the callback, including from the cursor or the request, ends
            // the run with FAILURE.
            result = Result.FAILURE;
        }
        //end write databases
        return result;
    }
}
