/*
 * Lists the user's contacts, lets them tick several, and hands the choice to CreateGroupActivity.
 * getContact loads from the local contact table through getLocalContact. When that table is empty,
 * syncAndroidContacts reads every phone number in the device address book, normalizes it and posts
 * the batch to the server. The server's matches are upserted encrypted into LocalDBHandler and
 * then read back through the same getLocalContact path. The list field is the adapter's data, so
 * rows are appended to it and then notifyDataSetChanged is called. Taps toggle selection in the
 * adapter; the first selection opens an ActionMode whose menu item packs the chosen ids, names and
 * emails into intent extras.
 */
package com.sollaro.osmessenger.Activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.Contact;
import com.sollaro.osmessenger.Models.ContactForListModel;
import com.sollaro.osmessenger.Networks.GsonModel.RequestContactsModel;
import com.sollaro.osmessenger.Networks.GsonModel.ResponseContacts;
import com.sollaro.osmessenger.Networks.RetrofitInterfaces.SyncContactsInterface;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.SelectMemberGroupViewAdapter;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.RecyclerItemClickListener;
import com.sollaro.osmessenger.Utilities.RetrofitServiceGenerator;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for choosing group members, driven by the READ_CONTACTS permission, the local contact
 * table and the contact-sync call.
 */
public class SelectMemberGroupActivity extends CustomBaseActivity {

    private AESHelper aes;
    private LinearLayout loadingLayout;
    private HashMap<String, String> dataUser;
    /**
     * Same list instance given to the adapter in onCreate; getLocalContact appends to it and does
     * not clear it first.
     */
    private List<ContactForListModel> list;
    private ContactForListModel model;
    private RecyclerView recyclerView;
    /**
     * Request body for the sync call, one entry per distinct normalized number; cleared at the
     * start of every sync so a retry does not resend old entries.
     */
    private List<RequestContactsModel> phone;
    private LinearLayout retryLayout;
    private Button retry;
    private SelectMemberGroupViewAdapter adapter;
    private SessionLoginSharedPref sessionLoginSharedPref;
    private SearchView search;
    private LocalDBHandler db;
    /**
     * Non-null only while the contextual selection bar is shown; onListItemSelect uses it to start
     * the bar once and finish it when the count drops to zero.
     */
    private ActionMode actionMode;
    /**
     * Mirrors whether the adapter has at least one selected row; recomputed on every tap.
     */
    private boolean isMultiSelect = false;

    /**
     * Captured when the action mode inflates its menu.
     */
    private Menu selectMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat_set_member);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);

        loadingLayout = findViewById(R.id.loadingIndicatorMain);
        retryLayout = findViewById(R.id.loadingRetryLayout);
        retry = findViewById(R.id.retryGetmessageGroup);
        search = findViewById(R.id.search_bar_member);
        recyclerView = findViewById(R.id.set_member_recyclerview);
        // Row height does not depend on content, so RecyclerView can skip re-measuring itself when
        // items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        db = new LocalDBHandler(this);
        // One helper both decrypts rows read from the table and encrypts server data before it is
        // stored, so stored values round-trip through the same instance settings.
        aes = new AESHelper("AES_KEY_16BYTES_", "AES_IV_16BYTES__");
        list = new ArrayList<>();
        phone = new ArrayList<>();
        // The adapter gets the list that getLocalContact fills later, which is why that method
        // only needs notifyDataSetChanged to refresh the view.
        adapter = new SelectMemberGroupViewAdapter(this, list);

        recyclerView.setAdapter(adapter);

        sessionLoginSharedPref = new SessionLoginSharedPref(this);
        // Supplies access_token for the sync request and user_id for skipping the user's own
        // record in the server reply.
        dataUser = sessionLoginSharedPref.getUserDetails();

        sessionLoginSharedPref = new SessionLoginSharedPref(SelectMemberGroupActivity.this);
        try {
            // The privilege JSON decides screenshot blocking: "screenshot": false sets
            // FLAG_SECURE. A parse failure or a missing key lands in the empty catch, so
            // screenshots then stay allowed.
            JSONObject privilage = new JSONObject(sessionLoginSharedPref.getPrivilage());
            boolean disable_screenshot  = !privilage.getBoolean("screenshot");
            if (disable_screenshot){
                Objects.requireNonNull(getWindow()).setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
        }catch (Exception e){
        }

        // Starts the first load: permission check, then local table, then device sync if the table
        // is empty.
        getContact();

        // Retry reruns the whole chain, including the permission check.
        retry.setOnClickListener(view -> getContact());

        // A tap toggles that row's selection; long presses do nothing.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(SelectMemberGroupActivity.this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onListItemSelect(position);
            }
            @Override
            public void onItemLongClick(int position) {

            }
        }));

        search.setActivated(true);
        search.setQueryHint("Search contacts");
        // Expands the search field in place, then drops its focus so the keyboard does not open as
        // soon as the screen appears.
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
                // Filtering is left to the adapter's Filter on every keystroke; returning false
                // keeps SearchView's default handling.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow just closes this screen.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.set_group_member_menu, menu);
            selectMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells ActionMode the menu was not changed after inflation.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Builds three parallel pipe-terminated strings, walking the selection from last to
            // first. For example, with A (id 5) then B (id 9) selected, the extras become id
            // "9|5|" and name "B|A|". The same index in each string belongs to the same contact.
            if (item.getItemId() == R.id.item_set_member) {
                String name = "";
                String id = "";
                String email = "";
                for (int i = adapter.getSelectedContact().size() - 1; i >= 0; i--) {
                    ContactForListModel selected = adapter.getSelectedContact().get(i);

                    id += selected.getUserId() + "|";
                    name += selected.getName() + "|";
                    email += selected.getEmail() + "|";
                }
                Intent groupIntent = new Intent(SelectMemberGroupActivity.this, CreateGroupActivity.class);
                groupIntent.putExtra("setGroupMemberName", name);
                groupIntent.putExtra("setGroupMemberID", id);
                groupIntent.putExtra("setGroupMemberEmail", email);
                // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                // selection. The strings must therefore be built before this call.
                mode.finish();
                adapter.getSelectedContact().clear();
                startActivity(groupIntent);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Reset so the next tap in onListItemSelect starts a fresh action mode.
            actionMode = null;
            isMultiSelect = false;
            adapter.removeSelection();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Same request code that getContact passes to requestPermissions.
            case 120:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // When permission is granted here, the code syncs from the device directly,
                    // without first checking the local table.
                    syncAndroidContacts();
                } else {
                    Toast.makeText(this, "permission to read contacts denied", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void getContact() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            try {
                db.open();
                Cursor cursor = db.getContacts();
                // An empty local table means nothing has been synced yet, so the device address
                // book is uploaded instead.
                if (cursor == null || cursor.getCount() == 0) {
                    syncAndroidContacts();
                    cursor.close();
                } else {
                    getLocalContact(cursor);
                }

            } catch (SQLiteException ex) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // The answer arrives asynchronously in onRequestPermissionsResult under code 120.
            ActivityCompat.requestPermissions(SelectMemberGroupActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 120);
        }
    }

    /**
     * Turns each cursor row into a ContactForListModel. It is reached both from getContact and
     * after a successful sync, and rows are appended to whatever the list already holds.
     */
    private void getLocalContact(Cursor cursor) {
        try {
            db.open();
            retryLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            if(cursor != null && cursor.getCount() > 0){
                while (cursor.moveToNext()) {
                    // The name is decrypted and title-cased, so "jOHN doe" becomes "John Doe". The
                    // userid column is read as stored, and the email is decrypted. The column
                    // names must match the table LocalDBHandler creates.
                    model = new ContactForListModel(
                            "",
                            WordUtils.capitalizeFully(aes.decryptAES(cursor.getString(cursor.getColumnIndex("name")))),
                            cursor.getString(cursor.getColumnIndex("userid")),
                            aes.decryptAES(cursor.getString(cursor.getColumnIndex("email")))
                    );
                    list.add(model);
                }
            }

            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter shares the list, so this is enough to redraw the rows appended above.
            adapter.notifyDataSetChanged();
            cursor.close();
            db.close();
        } catch (SQLiteException ex) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }

    private void syncAndroidContacts() {
        phone.clear();
        retryLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        ContentResolver cr = getContentResolver();
        // Queries every phone-number row of every device contact, with no projection, filter or
        // sort.
        Cursor pCur = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                null, null, null);

        // Only numbers equal to the one just before are skipped. The same number appearing again
        // later in the cursor is sent twice.
        String lastPhone = "";
        while (pCur.moveToNext()) {
            String number = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            number = number.replace(" ", "");
            // Converts numbers to a country-code form without '+'. "+62812…" loses the plus and
            // becomes "62812…". "0812-345" becomes "62812-345", and its dash is removed when
            // stored, giving "62812345".
            String prefix = StringUtils.substring(number, 0, 2);
            if (prefix.equals("+6")) {
                number = "6" + StringUtils.substring(number, 2);
            } else if (prefix.equals("08")) {
                number = "62" + StringUtils.substring(number, 1);
            }

            // The comparison uses the number while its dashes are still present; they are stripped
            // only in the stored copy.
            if (!number.equals(lastPhone)) {
                RequestContactsModel contact = new RequestContactsModel();
                contact.setPhone(number.replace("-", ""));
                phone.add(contact);
            }
            lastPhone = number;
        }
        pCur.close();

        HashMap<String, Object> map = new HashMap<>();
        // The session's access token travels in a map passed alongside the phone list.
        map.put("accessToken", dataUser.get("access_token"));

        SyncContactsInterface syncContacts;
        syncContacts = RetrofitServiceGenerator.createService(SyncContactsInterface.class);
        Call<ResponseContacts> syncContactsCall = syncContacts.syncContact(map, phone);
        // Retrofit runs the call off the main thread and delivers the callbacks on it, so the
        // views can be touched directly below.
        syncContactsCall.enqueue(new Callback<ResponseContacts>() {
             @Override
             public void onResponse(Call<ResponseContacts> call, Response<ResponseContacts> response) {
                 try {
                     loadingLayout.setVisibility(View.GONE);
                     recyclerView.setVisibility(View.VISIBLE);
                     ResponseContacts responseBody = response.body();
                     // A null body throws NullPointerException here, which the catch below reports
                     // as a network timeout.
                     if (!responseBody.getError()) {
                         List<Contact> contactFromServer = new ArrayList<>();
                         contactFromServer = responseBody.getContacts();
                         int number = 1;

                         if (contactFromServer != null && contactFromServer.size() > 0) {
                             for (Contact contact : contactFromServer) {
                                 // The logged-in user's own record in the reply is never stored.
                                 if (!contact.getUserid().equals(dataUser.get("user_id"))) {
                                     // Upsert keyed by userid: a new id is inserted, a known one
                                     // is updated. Name, email and phone are stored encrypted, and
                                     // the name is also passed plain.
                                     if (!db.isContactExist(contact.getUserid())) {
                                         db.setContacts(contact.getName(), contact.getUserid(),
                                                 aes.encryptAES(contact.getName()),
                                                 aes.encryptAES(contact.getEmail()),
                                                 aes.encryptAES(contact.getPhone()));
                                     } else {
                                         db.updateContacts(contact.getName(), contact.getUserid(),
                                                 aes.encryptAES(contact.getName()),
                                                 aes.encryptAES(contact.getEmail()),
                                                 aes.encryptAES(contact.getPhone()));
                                     }

                                     number++;
                                 }

                             }
                             // The table is re-read after the upsert so display goes through the
                             // same getLocalContact path as a normal load.
                             Cursor cursor = db.getContacts();
                             if (cursor == null || cursor.getCount() == 0) {
                                 Toast.makeText(SelectMemberGroupActivity.this, "Not found any avaliable contact from server", Toast.LENGTH_SHORT).show();
                                 cursor.close();
                                 db.close();
                             } else {
                                 getLocalContact(cursor);
                             }
                         } else {
                             Toast.makeText(SelectMemberGroupActivity.this, "Not found any avaliable contact from server", Toast.LENGTH_SHORT).show();
                             db.close();
                         }
                     } else {
                         // The server set its error flag, so the retry button is offered.
                         db.close();
                         retryLayout.setVisibility(View.VISIBLE);
                     }
                 } catch (NullPointerException ex) {
                     loadingLayout.setVisibility(View.GONE);
                     Toast.makeText(SelectMemberGroupActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                 } catch (SQLiteException ex) {
                     loadingLayout.setVisibility(View.GONE);
                     Toast.makeText(SelectMemberGroupActivity.this, "Database Error", Toast.LENGTH_SHORT).show();
                 } catch (Exception e) {
                     loadingLayout.setVisibility(View.GONE);
                     Toast.makeText(SelectMemberGroupActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
                 }
             }

             @Override
             public void onFailure(Call<ResponseContacts> call, Throwable t) {
                 // Network failure: the spinner is replaced by the retry button.
                 loadingLayout.setVisibility(View.GONE);
                 retryLayout.setVisibility(View.VISIBLE);
                 Toast.makeText(SelectMemberGroupActivity.this, "Network Time Out", Toast.LENGTH_SHORT).show();
             }
         }
        );
    }

    /**
     * Toggles one row, then keeps the action mode in step with the count. Going from 0 to 1 opens
     * it, going back to 0 finishes it, and any other count only retitles it, for example "2
     * selected".
     */
    private void onListItemSelect(int position) {
        adapter.toggleSelection(position);//Toggle the selection

        isMultiSelect =adapter.getSelectedCount() > 0;

        if (isMultiSelect && actionMode == null) {
            actionMode = startSupportActionMode(callback);

        } else {
            if (!isMultiSelect && actionMode != null) {
                actionMode.finish();
            }
        }
        if (actionMode != null) {
            actionMode.setTitle(String.valueOf(adapter.getSelectedCount()) + " selected");
        }
    }
}
