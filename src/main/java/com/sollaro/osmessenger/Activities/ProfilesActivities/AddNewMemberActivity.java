/*
 * Shows the user's local contacts so that several can be picked and posted to a server as new
 * members of a group. onCreate reads groupId and memberId from the intent, binds an adapter to the
 * shared list and fills it through getLocalContact, which decrypts each contact read from the
 * local database. Taps toggle a selection in onListItemSelect, which opens the action mode on the
 * first pick and closes it when the last one is cleared. The action mode's add item joins the
 * chosen user ids and hands them to sendNewMember, which closes the screen only when the server
 * reports no error.
 */
package com.sollaro.osmessenger.Activities.ProfilesActivities;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.ContactForListModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.SelectMemberGroupViewAdapter;
import com.sollaro.osmessenger.Utilities.AESHelper;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;
import com.sollaro.osmessenger.Utilities.RecyclerItemClickListener;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewMemberActivity extends CustomBaseActivity {
    /**
     * Same list instance the adapter was built with, so getLocalContact refills it in place and
     * then notifies the adapter.
     */
    private List<ContactForListModel> list;
     private LocalDBHandler db;
      private AESHelper aesHelper;
     private SelectMemberGroupViewAdapter adapter;
     private RecyclerView recyclerView;
     private LinearLayout loadingLayout,retryLayout;
     private Button retry;
     private SearchView search;
    private ProgressDialog progressDialog;
     private SessionLoginSharedPref sessionLoginSharedPref;
      private HashMap<String, String> dataUser;
     private ContactForListModel model;
     /**
      * memberId stays empty when the intent carries no extras, and that value is what the contact
      * query then receives.
      */
     private String groupId, memberId="";
     private boolean isMultiSelect = false;

    /**
     * Non-null only while the selection action bar is showing; onListItemSelect uses the null
     * check to decide whether to start or finish it.
     */
    private ActionMode actionMode;
    private ActionMode.Callback callback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.add_new_member, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu is left unchanged after onCreateActionMode inflates
            // it.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.item_add_new_member_group){
                String toSend = "";
                // Walks the selection from the last index down, so the ids end up in reverse
                // order, each followed by a pipe: a selection [u1, u2] gives "u2|u1|".
                for (int i = adapter.getSelectedContact().size()-1; i >=0;i--){
                    toSend += adapter.getSelectedContact().get(i).getUserId()+"|";

                }
                // Finishing first clears the adapter's selection through onDestroyActionMode,
                // which is harmless because toSend already holds the ids.
                mode.finish();
                sendNewMember(toSend);
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Resets every piece of selection state, whether the bar was closed by the add item,
            // by back, or by deselecting the last contact.
            actionMode = null;
            isMultiSelect = false;
            adapter.removeSelection();
        }
    };

    @Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.activity_add_new_member);
         Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
         setSupportActionBar(toolbar);
         sessionLoginSharedPref = new SessionLoginSharedPref(this);
         try {
             // Only an explicit false in the stored "screenshot" privilege sets FLAG_SECURE; if
             // the JSON can't be parsed or lacks the key, the exception is swallowed and no flag
             // is set.
             final JSONObject privilage = new JSONObject(sessionLoginSharedPref.getPrivilage());
             final boolean needCapture = privilage.getBoolean("screenshot");
             if (!needCapture) {
                 getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
             }
         }catch (Exception ex){}

         loadingLayout = (LinearLayout)findViewById(R.id.loadingIndicatorMainNewMember);
         retryLayout = (LinearLayout)findViewById(R.id.loadingRetryLayoutAddNewMember);
         retry = (Button)findViewById(R.id.retryGetNewMemberGroup);
         search = (SearchView)findViewById(R.id.search_bar_new_member);
         recyclerView = (RecyclerView)findViewById(R.id.set_non_member_recyclerview);
        recyclerView.setHasFixedSize(true);
         recyclerView.setLayoutManager(new LinearLayoutManager(this));
         recyclerView.setItemAnimator(new DefaultItemAnimator());
         progressDialog = new ProgressDialog(this);

         // groupId is later sent as the target group, and memberId is passed to the local query
         // that picks which contacts are offered.
         Bundle getData = getIntent().getExtras();
         if ((getData !=null)){
             groupId = getData.getString("groupId");
             memberId = getData.getString("memberId");
         }
         db = new LocalDBHandler(this);
         // Used only to decrypt the name and email columns in getLocalContact; the user id column
         // is read as plain text.
         aesHelper = new AESHelper("AES_KEY_16BYTES_", "AES_IV_16BYTES__");
         list = new ArrayList<>();
         adapter = new SelectMemberGroupViewAdapter(this, list);
         recyclerView.setAdapter(adapter);
         sessionLoginSharedPref = new SessionLoginSharedPref(this);
         dataUser = sessionLoginSharedPref.getUserDetails();

         getLocalContact();

         // Only short taps change the selection; a long press does nothing.
         recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
             @Override
             public void onItemClick(View view, int position) {
                 {
                     onListItemSelect(position);
                 }
             }

             @Override
             public void onItemLongClick(int position) {

             }
         }));

       retry.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               getLocalContact();
           }
       });

         // Shown expanded and unfocused, so the field is open but does not take focus until the
         // user taps it.
         search.setActivated(true);
         search.setQueryHint("Search contacts");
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
                 // Filters the adapter on every keystroke, and returning false leaves the default
                 // handling in place.
                 adapter.getFilter().filter(newText);
                 return false;
             }
         });
     }

     /**
      * Switches the screen to the loading state, rebuilds the list from the database, then shows
      * the list; any exception shows the retry layout instead, and the retry button calls this
      * method again.
      */
     private void getLocalContact(){
         Cursor cursor = null;
         try {
             db.open();
                 retryLayout.setVisibility(View.GONE);
                 loadingLayout.setVisibility(View.VISIBLE);
                 recyclerView.setVisibility(View.GONE);
                 // Clearing first keeps a retry from appending duplicates to rows from an earlier
                 // load.
                 list.clear();
                 cursor = db.getContactForAddMember(memberId);

             while (cursor.moveToNext()) {
                 // The picture URL is the profile base URL with the plain user id appended, and
                 // the same id becomes the value later sent to the server.
                 model = new ContactForListModel(Url.urlGetPersonalPicProfile + cursor.getString(cursor.getColumnIndex("userid")),
                aesHelper.decryptAES(cursor.getString(cursor.getColumnIndex("name"))),
                cursor.getString(cursor.getColumnIndex("userid")),
                aesHelper.decryptAES(cursor.getString(cursor.getColumnIndex("email"))));
                list.add(model);
                     }
                 retryLayout.setVisibility(View.GONE);
                 loadingLayout.setVisibility(View.GONE);
                 recyclerView.setVisibility(View.VISIBLE);
                 adapter.notifyDataSetChanged();
                 cursor.close();
                 db.close();
         } catch (Exception ex) {
             // a failed load closes what it opened and offers the retry button
             if (cursor != null) cursor.close();
             db.close();
             loadingLayout.setVisibility(View.GONE);
             retryLayout.setVisibility(View.VISIBLE);
       }}

    /**
     * The first tap on a contact makes the count 1, starts the action mode and sets the title "1
     * selected"; tapping that contact again makes it 0 and finishes the mode.
     */
    private void onListItemSelect(int position) {
        adapter.toggleSelection(position);//Toggle the selection

        boolean hasCheckedItems = adapter.getSelectedCount() > 0;//Check if any items are already selected or not
        isMultiSelect = hasCheckedItems;


        if (hasCheckedItems && actionMode == null)
            // there are some selected items, start the actionMode
            actionMode = startSupportActionMode(callback);
        else if (!hasCheckedItems && actionMode != null)
            // there no selected items, finish the actionMode
            actionMode.finish();

        // Runs after a start as well as after a finish, because finishing sets actionMode to null
        // through onDestroyActionMode, so no title is set on a closed bar.
        if (actionMode != null)
            //set action mode title on item selection
            actionMode.setTitle(String.valueOf(adapter
                    .getSelectedCount()) + " selected");

    }


     /**
      * The progress dialog is shown before queuing, and every outcome (success, error flag, bad
      * JSON or a Volley error) dismisses it.
      */
     private void sendNewMember(final String member) {
         progressDialog.setMessage("Adding new members");
         progressDialog.show();
         StringRequest stringRequest = new StringRequest(Request.Method.POST, Url.setMoreThanOneNewMember, new Response.Listener<String>() {
             @Override
             public void onResponse(String response) {
                try{
                    JSONObject json = new JSONObject(response);
                     // Compares "error" as a string, so success needs the text "false"; any other
                     // value shows the timeout message and keeps the screen open.
                     if (json.getString("error").equals("false")){
                         progressDialog.dismiss();
                         finish();
                     }else {
                         progressDialog.dismiss();
                         Toast.makeText(AddNewMemberActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                     }
                }catch (JSONException ex){
                    progressDialog.dismiss();
                    Toast.makeText(AddNewMemberActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();
                }
             }
         }, new Response.ErrorListener() {
             @Override
             public void onErrorResponse(VolleyError error) {
                 progressDialog.dismiss();
                 Toast.makeText(AddNewMemberActivity.this, getString(R.string.network_error_timeout), Toast.LENGTH_LONG).show();

             }
         }) {
             // Volley calls this when the POST body is built; member is the pipe-joined id string
             // from the action mode, and the account id and access token come from the stored
             // login details.
             @Override
             protected Map<String, String> getParams() throws AuthFailureError {
                 Map<String, String> params = new HashMap<>();
                 params.put("groupId", groupId);
                 params.put("accountId", dataUser.get("user_id"));
                 params.put("memberId", member);
                 params.put("clientId", "YOUR_CLIENT_ID");
                 params.put("accessToken", dataUser.get("access_token"));
                 return params;
             }
         };

         // Volley runs the request off the main thread and delivers both listeners back on it, so
         // they can touch the dialog and views directly.
         AppController.getInstance().addToRequestQueue(stringRequest);
     }
}
