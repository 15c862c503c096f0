/*
 * Feeds a RecyclerView with group chat rows. Each row is a date header or a text, file or map
 * message, and is shown in a bubble for the local user's own messages or for another member's.
 * getItemViewType picks one of seven view types from the model flags, onCreateViewHolder inflates
 * the matching layout, and onBindViewHolder sends the holder to a configure method for that type.
 * The file and map binds read download state and delivery status from LocalDBHandler by message
 * ID; the file binds open the handler when they start and close it when they end. Row selection is
 * kept in a static SparseBooleanArray keyed by position and shows as a background tint. filter
 * collects the IDs of text messages that match a search keyword.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.sollaro.osmessenger.Activities.ViewMap.ViewMapGroupActivity;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.GroupChatModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.DownloadService;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapGroupInViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.DateChatRecordViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.FileInGroupChatViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.FileOutPersonalChatViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.InGroupChatViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.OutPersonalChatViewHolder;
import com.sollaro.osmessenger.Utilities.DateChatFormater;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Every row comes from the shared list passed to the constructor, so changes the caller makes to
 * that list show only after one of the notify calls.
 */
public class GroupChatViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes from 0 to 6. getItemViewType returns only these values, and
     * onCreateViewHolder and onBindViewHolder switch on the same values, so the three must stay in
     * step.
     */
    final int consTextMessageIn = 0;   //view holder item chat text In
    final int consTextMessageOut = 1;   //view holder item chat text Out
    final int consFileMessageIn = 2;   //view holder item chat File In
    final int consFileMessageOut = 3;   //view holder item chat File Out
    final int consMapMessageOut = 4;   //view holder item chat map Out
    final int consMapMessageIn = 5;   //view holder item chat map In
    final int consDateHeader = 6;   //view holder item chat header

    Context mContext;
    List<GroupChatModel> list;
    private String groupID;
    /**
     * Holds the message IDs matched by the most recent filter call. getListMessageIdForSearch
     * returns this same list, and filter clears it and fills it again in place.
     */
    List<String> listMessageIdForSearch;
    private ImageLoader imageLoader;
    private HashMap<String, String> dataSession;
    private SessionLoginSharedPref loginSharedPref;
    private LocalDBHandler db;
    /**
     * isLongClick is shared by all text rows. A long press sets it, and the next ACTION_UP
     * consumes it. actionIsActive is set from outside through actionModeIsActive and stops link
     * taps from opening a browser.
     */
    private boolean isLongClick = false, actionIsActive = false;

    /**
     * Handles taps on links that BetterLinkMovementMethod has found in text bubbles. It starts an
     * ACTION_VIEW intent for the URL only when action mode is off, and it returns true in both
     * cases, so the tap counts as handled and is not passed on.
     */
    private final BetterLinkMovementMethod.OnLinkClickListener urlClickListener =
            (textView, url) -> {
                if (!actionIsActive) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    mContext.startActivity(intent);
                }
                return true;
            };

    /**
     * Selection state keyed by adapter position, not by message ID. Because it is static, every
     * instance of this adapter and the static getSelectedIds share it, and each new adapter
     * empties it.
     */
    private static SparseBooleanArray mSelectedItemsIds;

    /**
     * Keeps the context, the row list and the group ID. Later binds use the group ID as the reply
     * recipient and as the download target.
     */
    public GroupChatViewAdapter(Context mContext, List<GroupChatModel> lists, String groupID) {
        this.mContext = mContext;
        this.list = lists;
        this.groupID = groupID;
        imageLoader = AppController.getInstance().getImageLoader();
        // A new adapter throws away any selection left by an earlier one, because the field is
        // static.
        mSelectedItemsIds = new SparseBooleanArray();
        db = new LocalDBHandler(mContext);
        loginSharedPref = new SessionLoginSharedPref(mContext);
        dataSession = loginSharedPref.getUserDetails();

        listMessageIdForSearch = new ArrayList<>();
    }

    /**
     * Inflates the layout for the view type. Outgoing text and file rows use the personal chat
     * holders and layouts, while incoming rows use the group variants, which have room for the
     * sender's name.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case consTextMessageIn:
                view = layoutInflater.inflate(R.layout.item_chat_group_bubble_in, parent, false);
                viewHolder = new InGroupChatViewHolder(view);
                break;
            case consTextMessageOut:
                view = layoutInflater.inflate(R.layout.item_chat_bubble_out, parent, false);
                viewHolder = new OutPersonalChatViewHolder(view);
                break;
            case consFileMessageIn:
                view = layoutInflater.inflate(R.layout.item_chat_group_file_bubble_in, parent, false);
                viewHolder = new FileInGroupChatViewHolder(view);
                break;
            case consFileMessageOut:
                view = layoutInflater.inflate(R.layout.item_chat_file_bubble_out, parent, false);
                viewHolder = new FileOutPersonalChatViewHolder(view);
                break;
            case consMapMessageOut:
                view = layoutInflater.inflate(R.layout.item_chat_map_out, parent, false);
                viewHolder = new ChatItemMapViewHolder(view);
                break;
            case consMapMessageIn:
                view = layoutInflater.inflate(R.layout.item_chat_map_group_in, parent, false);
                viewHolder = new ChatItemMapGroupInViewHolder(view);
                break;
            case consDateHeader:
                view = layoutInflater.inflate(R.layout.item_chat_date, parent, false);
                viewHolder = new DateChatRecordViewHolder(view);
                break;
            // getItemViewType only returns 0 to 6, so this branch is never reached from it, and
            // the method would return null for any other code.
            default:
                break;
        }

        return viewHolder;
    }

    /**
     * Sends the holder to the configure method for its type and then paints the selection tint.
     * The tint is set on every bind, so a recycled view never keeps the highlight of its previous
     * row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case consTextMessageIn:
                configureViewHolderTextIn((InGroupChatViewHolder) holder, position);
                break;
            case consTextMessageOut:
                configureViewHolderTextOut((OutPersonalChatViewHolder) holder, position);
                break;
            case consFileMessageIn:
                configureViewHolderFileIn((FileInGroupChatViewHolder) holder, position);
                break;
            case consFileMessageOut:
                configureViewHolderFileOut((FileOutPersonalChatViewHolder) holder, position);
                break;
            case consMapMessageOut:
                configureViewHolderMapOut((ChatItemMapViewHolder) holder, position);
                break;
            case consMapMessageIn:
                configureViewHolderMapIn((ChatItemMapGroupInViewHolder) holder, position);
                break;
            case consDateHeader:
                configureViewHolderDateRecord((DateChatRecordViewHolder) holder, position);
                break;
            default:
                break;
        }


        // Looks up selection by position. Rows that are selected get a translucent highlight
        // colour, and all other rows are set back to transparent.
        holder.itemView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The order of the checks decides the type. A date header wins over everything, and a file
     * wins over the map flag. For example, a model from me with hasFile false and isMap "1" falls
     * through to consMapMessageOut (4). getIsMap must not be null for any non-header row, because
     * equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {

        GroupChatModel model = list.get(position);

        if (model.isDateHeader()) {
            return consDateHeader;
        } else if (model.isFromMe() && model.isHasFile()) {
            return consFileMessageOut;
        } else if (model.isFromMe() && model.getIsMap().equals("1")) {
            return consMapMessageOut;
        } else if (model.isFromMe()) {
            return consTextMessageOut;
        } else if (model.isHasFile()) {
            return consFileMessageIn;
        } else if (model.getIsMap().equals("1")) {
            return consMapMessageIn;
        } else {
            return consTextMessageIn;
        }

    }

    //binding holder
    private void configureViewHolderFileOut(final FileOutPersonalChatViewHolder holder, final int position) {
        // Binds an outgoing file bubble. It shows the file name, time and forward label, wires the
        // popup menu, sets the icon from the DB download status, and then sets the delivery mark.
        // One file record cursor from the DB serves both the status display and the later share
        // action.
        final GroupChatModel model = list.get(position);
        // Opens the DB for the whole bind. The close at the end of the method runs whether the
        // model is null or not.
        db.open();
        if (model != null) {
            try {
                // The cursor is declared final so the popup's share handler can read it later,
                // when the user taps the menu.
                final Cursor cursor = db.getFileRecordGroup(model.getMessageID());

                holder.getFileName().setText(model.getTextMessage());
                holder.getTime().setText(new DateChatFormater(model.getDatetime()).getTanggal());

                // Before Lollipop the text views in this bubble are coloured with colorPrimary
                // here. On later versions they keep the colour from the layout.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    holder.getFileName().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    holder.getTime().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    holder.getForwardNameText().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                }

                // A forwarded message shows the original sender's name in title case under a fixed
                // label. Otherwise the label is set to GONE, so a recycled view does not keep a
                // label from another row.
                if (model.getIsForward().equals("1")) {
                    holder.getForwardNameText().setVisibility(View.VISIBLE);
                    holder.getForwardNameText().setText("Forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
                } else holder.getForwardNameText().setVisibility(ViewGroup.GONE);

                // The popup is built fresh on every tap from file_item_menu. The model captured at
                // bind time supplies the IDs and text that the menu actions use.
                holder.getPopUpMenu().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PopupMenu popupMenu = new PopupMenu(mContext, holder.getPopUpMenu());
                        popupMenu.inflate(R.menu.file_item_menu);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.action_set_reply_file:
                                        // A reply is not handled here. A local broadcast with
                                        // action "file_reply" carries the message ID, the group ID
                                        // and the file name to whichever receiver has registered
                                        // for it.
                                        Intent intentR = new Intent("file_reply");
                                        intentR.putExtra("file_reply_id", model.getMessageID());
                                        intentR.putExtra("file_reply_recipient", groupID);
                                        intentR.putExtra("file_reply_text", model.getTextMessage());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentR);
                                        break;
                                    case R.id.action_get_password_file:
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                                        // Copies characters 12 to 17 of an ID, trimmed. A
                                        // forwarded file uses the forwardFrom ID and any other
                                        // file uses its own message ID. StringUtils.substring
                                        // clips the range to the string, so an ID of 14 characters
                                        // gives just characters 12 and 13, and an ID of 12 or
                                        // fewer gives an empty string.
                                        ClipData clip = ClipData.newPlainText("filePasswordGroup",
                                                model.getIsForward().equals("1") ? StringUtils.substring(model.getForwardFrom(), 12, 18).trim() :
                                                        StringUtils.substring(model.getMessageID(), 12, 18).trim());
                                        clipboard.setPrimaryClip(clip);

                                        Toast.makeText(mContext, "File password copied", Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.action_set_share_file:
                                        // Sharing is allowed only when the record's isFileFinish
                                        // is 2, the same value for which the bind shows the open
                                        // action. Any other status shows a toast and sends
                                        // nothing.
                                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                                            Intent intentS = new Intent(Intent.ACTION_SEND);
                                            String title = mContext.getResources().getString(R.string.title_file_chooser);
                                            String path = cursor.getString(cursor.getColumnIndex("filePath"));
                                            File file = new File(path);

                                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                            String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                                            if (mimeType == null)
                                                mimeType = "*/*";

                                            // The file is shared as a FileProvider content URI,
                                            // with the authority taken from the profidence string
                                            // resource, and the intent grants read permission on
                                            // it.
                                            Uri shareFileURI = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                            intentS.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intentS.setType(mimeType);
                                            intentS.putExtra(Intent.EXTRA_STREAM, shareFileURI);
                                            intentS.setDataAndType(shareFileURI, mimeType);
                                            Intent chooserIntent = Intent.createChooser(intentS, title);

                                            // The chooser starts only if some activity resolves
                                            // the send intent, so no activity start is tried when
                                            // nothing can receive the file.
                                            if (intentS.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooserIntent);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "Only downloaded file can be shared", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                // Returning false from the menu listener leaves the click
                                // unconsumed. Every action has already run by this point.
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });

                // The download state drives the icon. -1 shows a failure icon, 0 a download icon
                // that starts a download on tap, 1 a progress bar, and 2 an attach icon that opens
                // the file. When there is no record, the icon and click handler stay as set by an
                // earlier bind.
                if (cursor != null && cursor.getCount() > 0) {
                    // Status -1 shows the failure icon with no click handler set here.
                    if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == -1) {
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_file_failure));
                        holder.getProgressBar().setVisibility(View.GONE);
                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 0) {
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download2));
                        holder.getIcon().setMaxWidth(40);
                        holder.getProgressBar().setVisibility(View.GONE);
                        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The download starts only when READ_EXTERNAL_STORAGE is already
                                // granted. Otherwise the tap does nothing and no prompt is shown.
                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    final GroupChatModel newModel = list.get(position);

                                    holder.getProgressBar().setVisibility(View.VISIBLE);
                                    holder.getIcon().setVisibility(View.INVISIBLE);
                                    // Writing status 1 before the service starts means a rebind
                                    // during the download shows the progress bar instead of
                                    // offering a second download.
                                    db.updateChatFileStatusGroup(newModel.getMessageID(), null, 1);

                                    // DownloadService gets the message ID, a flag marking a group
                                    // download, and the group ID as its target.
                                    Intent intent = new Intent(mContext, DownloadService.class);
                                    intent.putExtra("message_id", newModel.getMessageID());
                                    intent.putExtra("intent_group_download", true);
                                    intent.putExtra("download_has_targetID", groupID);
                                    mContext.startService(intent);
                                    db.close();
                                }
                            }
                        });
                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 1) {
                        // Status 1 means a download is under way. The bar is shown with the dark
                        // progress drawable and the icon is hidden but still takes up its space.
                        db.close();
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                        holder.getIcon().setVisibility(View.INVISIBLE);
                        holder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.proggres_bar_dark));
                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                        // Status 2 means the file is on the device. The attach icon is shown and
                        // tapping the item opens the file.
                        holder.getProgressBar().setVisibility(View.GONE);
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.attach_file));
                        // The file path is read from the cursor once, at bind time. The click
                        // handler uses this File object and does not look at the cursor again.
                        final File file = new File(cursor.getString(cursor.getColumnIndex("filePath")));

                        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        if (file.exists() && !file.isDirectory()) {
                                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                            String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                                            if (mimeType == null)
                                                mimeType = "*/*";

                                            Intent showAttachIntent = new Intent();
                                            showAttachIntent.setAction(Intent.ACTION_VIEW);
                                            showAttachIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            // From Marshmallow on, the file is passed as a
                                            // FileProvider content URI with read permission
                                            // granted. Earlier versions get a plain file URI.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                                showAttachIntent.setType(mimeType);
                                                showAttachIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                                                showAttachIntent.setDataAndType(photoURI, mimeType);

                                            } else {
                                                showAttachIntent.setDataAndType(Uri.fromFile(file), mimeType);
                                            }
                                            // The chooser is titled "Open with". It starts only if
                                            // an activity resolves the view intent.
                                            final Intent chooserIntent = Intent.createChooser(showAttachIntent, "Open with");
                                            if (showAttachIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooserIntent);
                                            }
                                        } else {
                                            // The file is gone from disk, so the record goes back
                                            // to status 0 with no path. notifyDataSetChanged then
                                            // rebinds the rows, and this one shows the download
                                            // icon again.
                                            db.updateChatFileStatusGroup(model.getMessageID(), null, 0);
                                            notifyDataSetChanged();
                                            db.close();
                                        }

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }


                // Reads the delivery status for the message. Values -1 to 2 pick the no_send,
                // process, send and read mark drawables. Any other value leaves the mark visible
                // with whatever image it had before.
                int signal = db.getStatusReadGroup(model.getMessageID());

                holder.getMark().setVisibility(View.VISIBLE);
                switch (signal) {
                    case -1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                        break;
                    case 0:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                        break;
                    case 1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                        break;
                    case 2:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                        break;
                }
            } catch (SQLException | NullPointerException e) {
                // If the status query or any step above it fails, the delivery mark is hidden
                // rather than left showing a stale state.
                holder.getMark().setVisibility(View.GONE);
            } catch (Exception e) {
                holder.getMark().setVisibility(View.GONE);
            }

        }
        // Closes the DB opened at the start of the bind. The click handlers set up above make
        // their own later calls on the same handler.
        db.close();
    }

    /**
     * Binds an incoming file bubble. It follows the outgoing file bind and adds the sender's name
     * and a name colour, but it has no delivery mark. Any exception anywhere in the body is
     * caught, and the rest of the bind is then skipped.
     */
    private void configureViewHolderFileIn(final FileInGroupChatViewHolder holder, final int position) {
        final GroupChatModel model = list.get(position);
        db.open();
        if (model != null) {

            try {
                final Cursor cursor = db.getFileRecordGroup(model.getMessageID());
                DateChatFormater tglConverter = new DateChatFormater(model.getDatetime());

                holder.getFilename().setText(model.getTextMessage());
                holder.getTime().setText(tglConverter.getTanggal());
                holder.getName().setText(model.getSenderName());

                // The name colour comes from fixed positions in the sender ID: "7" plus character
                // 0, then characters 3 and 4, then "7" plus character 8. For example, ID
                // "1234567890" gives "#714579". The ID needs at least nine characters, and the
                // chosen ones must be hex digits for parseColor to accept them.
                String r1 = "7" + model.getSenderId().substring(0, 1);
                String r2 = "" + model.getSenderId().substring(3, 5);
                String r3 = "7" + model.getSenderId().substring(8, 9);
                String warna = "#" + r1 + r2 + r3;
                Log.e("warna", warna);
                holder.getName().setTextColor(Color.parseColor(warna));
                // The profile picture view is always hidden in incoming group file rows.
                holder.getProfilePic().setVisibility(View.GONE);

                if (model.getIsForward().equals("1")) {
                    holder.getForwardNameText().setVisibility(View.VISIBLE);
                    holder.getForwardNameText().setText("Forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
                } else holder.getForwardNameText().setVisibility(ViewGroup.GONE);

                // Same menu as the outgoing file row: reply by broadcast, copy the password taken
                // from the ID, and share only when the status is 2.
                holder.getMenu_popup().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        PopupMenu popupMenu = new PopupMenu(mContext, holder.getMenu_popup());
                        popupMenu.inflate(R.menu.file_item_menu);
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.action_set_reply_file:
                                        Intent intentR = new Intent("file_reply");
                                        intentR.putExtra("file_reply_id", model.getMessageID());
                                        intentR.putExtra("file_reply_recipient", groupID);
                                        intentR.putExtra("file_reply_text", model.getTextMessage());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentR);
                                        break;
                                    case R.id.action_get_password_file:
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

                                        ClipData clip = ClipData.newPlainText("filePasswordGroup", model.getIsForward().equals("1") ? StringUtils.substring(model.getForwardFrom(), 12, 18).trim() :
                                                StringUtils.substring(model.getMessageID(), 12, 18).trim());
                                        clipboard.setPrimaryClip(clip);

                                        Toast.makeText(mContext, "File password copied", Toast.LENGTH_SHORT).show();
                                        break;
                                    case R.id.action_set_share_file:
                                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                                            Intent intentS = new Intent(Intent.ACTION_SEND);
                                            intentS.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            String title = mContext.getResources().getString(R.string.title_file_chooser);
                                            String path = cursor.getString(cursor.getColumnIndex("filePath"));
                                            File file = new File(path);

                                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                            String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                                            if (mimeType == null)
                                                mimeType = "*/*";

                                            Uri shareFileURI = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                            intentS.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            intentS.setType(mimeType);
                                            intentS.putExtra(Intent.EXTRA_STREAM, shareFileURI);
                                            intentS.setDataAndType(shareFileURI, mimeType);
                                            Intent chooserIntent = Intent.createChooser(intentS, title);

                                            if (intentS.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooserIntent);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "Only downloaded file can be shared", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                return false;
                            }
                        });
                        popupMenu.show();
                    }
                });


                // Handles statuses 0, 1 and 2 only. Unlike the outgoing bind there is no branch
                // for -1, so that status leaves the icon and bar as they were.
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 0) {
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download2));
                        holder.getProgressBar().setVisibility(View.GONE);
                        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Just like the outgoing row, the download needs
                                // READ_EXTERNAL_STORAGE to be granted already. It marks status 1
                                // and then hands the message to DownloadService.
                                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    final GroupChatModel newModel = list.get(position);

                                    holder.getProgressBar().setVisibility(View.VISIBLE);
                                    holder.getIcon().setVisibility(View.INVISIBLE);
                                    holder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.proggres_bar_dark));
                                    db.updateChatFileStatusGroup(newModel.getMessageID(), null, 1);

                                    Intent intent = new Intent(mContext, DownloadService.class);
                                    intent.putExtra("message_id", newModel.getMessageID());
                                    intent.putExtra("intent_group_download", true);
                                    intent.putExtra("download_has_targetID", groupID);
                                    mContext.startService(intent);
                                    db.close();
                                }
                            }
                        });
                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 1) {
                        holder.getProgressBar().setVisibility(View.VISIBLE);
                        holder.getIcon().setVisibility(View.INVISIBLE);
                        holder.getProgressBar().setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.proggres_bar_dark));
                    } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                        holder.getProgressBar().setVisibility(View.GONE);
                        holder.getIcon().setVisibility(View.VISIBLE);
                        holder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.attach_file));
                        // The path is captured at bind time. Tapping the row opens the file, or
                        // sets the record back to status 0 when the file has vanished.
                        final File file = new File(cursor.getString(cursor.getColumnIndex("filePath")));

                        holder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        if (file.exists() && !file.isDirectory()) {
                                            MimeTypeMap myMime = MimeTypeMap.getSingleton();
                                            String mimeType = myMime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                                            if (mimeType == null)
                                                mimeType = "*/*";

                                            Intent showAttachIntent = new Intent();
                                            showAttachIntent.setAction(Intent.ACTION_VIEW);
                                            showAttachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                Uri photoURI = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                                showAttachIntent.setType(mimeType);
                                                showAttachIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
                                                showAttachIntent.setDataAndType(photoURI, mimeType);
                                            } else {
                                                showAttachIntent.setDataAndType(Uri.fromFile(file), mimeType);
                                            }
                                            final Intent chooserIntent = Intent.createChooser(showAttachIntent, "Open with");
                                            if (showAttachIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooserIntent);
                                            }
                                        } else {
                                            // Resets a missing download to status 0 and rebinds
                                            // every row so that the download icon comes back.
                                            db.updateChatFileStatusGroup(model.getMessageID(), null, 0);
                                            notifyDataSetChanged();
                                            db.close();
                                        }

                                    }
                                } catch (Exception e) {
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
            }

        }
        // Closes the handler opened at the start of this bind.
        db.close();
    }

    /**
     * Binds an outgoing text bubble. It sets the message with clickable links, the time, the
     * forward label, the quoted reply text and the delivery mark.
     */
    private void configureViewHolderTextOut(OutPersonalChatViewHolder holder, int position) {
        GroupChatModel model = list.get(position);
        if (model != null) {
            holder.getMessage().setText(model.getTextMessage());
            holder.getDateTime().setText(new DateChatFormater(model.getDatetime()).getTanggal());

            // A long press on the message only sets the shared flag and consumes the event. The
            // touch listener below uses the flag to swallow the matching ACTION_UP.
            holder.getMessage().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isLongClick = true;
                    return true;
                }
            });

            // After a long press, ACTION_UP is consumed so the view's own touch handling, which is
            // where link taps are detected, never sees it. Without this, lifting the finger could
            // open a link under it.
            holder.getMessage().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isLongClick) {
                            isLongClick = false;
                            return true;
                        }
                    }

                    // Each new ACTION_DOWN clears the flag, so a long press cannot affect a later,
                    // separate tap.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }

                    // Every other event goes to the view's normal touch handling, so ordinary link
                    // taps still reach urlClickListener.
                    return v.onTouchEvent(event);
                }
            });

            // Finds web URLs in the message text and routes taps on them to urlClickListener,
            // which checks whether action mode is active.
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.getMessage()).setOnLinkClickListener(urlClickListener);

            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                holder.getMessage().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                holder.getDateTime().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            }

            if (model.getIsForward().equals("1")) {
                holder.getForwardName().setVisibility(View.VISIBLE);
                holder.getForwardName().setText("Forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
            } else holder.getForwardName().setVisibility(ViewGroup.GONE);

            // For a reply, the quoted text and sender name are found by scanning the rows already
            // loaded, not by a DB query.
            if (model.getIsReply().equals("1")) {
                holder.getReplyContainer().setVisibility(View.VISIBLE);
                String replyTxt = "";
                String recipientName = "";


                // The whole list is scanned and the last match wins. A row matches when its
                // lowercased message ID contains the reply ID, and the reply ID is used as it is.
                // The try around each item skips rows whose fields throw.
                for (GroupChatModel item : list) {
                    try {
                        if (item.getMessageID().toLowerCase().contains(model.getReplyId())) {
                            replyTxt = item.getTextMessage();
                            recipientName = item.getSenderName();
                        }
                    } catch (Exception e) {
                    }
                }
                // When no loaded row matches, or the match has empty text, the quote shows
                // "Message has been deleted", and the name stays as the last matched value or
                // empty.
                if (TextUtils.isEmpty(replyTxt)) {
                    replyTxt = "Message has been deleted";
                }
                holder.getReplyMessage().setText(replyTxt);
                holder.getReplyName().setText(recipientName);
            } else {
                holder.getReplyContainer().setVisibility(View.GONE);
            }


            // Same mapping from delivery status to mark as in the file bind. Any failure hides the
            // mark.
            try {
                int signal = db.getStatusReadGroup(model.getMessageID());

                holder.getMark().setVisibility(View.VISIBLE);
                switch (signal) {
                    case -1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                        break;
                    case 0:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                        break;
                    case 1:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                        break;
                    case 2:
                        holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                        break;
                }
            } catch (SQLException | NullPointerException e) {
                holder.getMark().setVisibility(View.GONE);
            } catch (Exception e) {
                holder.getMark().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds an incoming text bubble. It sets the message with links, the time, the sender's name
     * in a colour taken from the sender ID, the forward label and the quoted reply, and it has no
     * delivery mark.
     */
    private void configureViewHolderTextIn(InGroupChatViewHolder holder, int position) {
        GroupChatModel model = list.get(position);
        if (model != null) {
            final DateChatFormater tglConverter = new DateChatFormater(model.getDatetime());
            holder.getMemberMessage().setText(model.getTextMessage());
            holder.getMemberDateTime().setText(tglConverter.getTanggal());
            holder.getMemberName().setText(model.getSenderName());

            // Uses the same fixed positions in the sender ID as the incoming file bind, so a
            // member always gets the same colour. There is no try here, so an ID shorter than nine
            // characters or a non-hex character makes the bind throw.
            String r1 = "7" + model.getSenderId().substring(0, 1);
            String r2 = "" + model.getSenderId().substring(3, 5);
            String r3 = "7" + model.getSenderId().substring(8, 9);
            String warna = "#" + r1 + r2 + r3;
            Log.e("warna", warna);
            holder.getMemberName().setTextColor(Color.parseColor(warna));

            holder.getMemberMessage().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isLongClick = true;
                    return true;
                }
            });


            // Uses the same long-press suppression as outgoing text, through the shared
            // isLongClick flag.
            holder.getMemberMessage().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isLongClick) {
                            isLongClick = false;
                            return true;
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }

                    return v.onTouchEvent(event);
                }
            });


            // Links in member messages share the listener that checks for action mode.
            BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, holder.getMemberMessage()).setOnLinkClickListener(urlClickListener);

            // The profile picture is always hidden in group text rows.
            holder.getProfile_pic().setVisibility(View.GONE);

            if (model.getIsForward().equals("1")) {
                holder.getForwardName().setVisibility(View.VISIBLE);
                holder.getForwardName().setText("forwarded from \n" + WordUtils.capitalizeFully(model.getForwardName()));
            } else holder.getForwardName().setVisibility(ViewGroup.GONE);

            if (model.getIsReply().equals("1")) {
                holder.getReplyContainer().setVisibility(View.VISIBLE);
                String replyTxt = "";
                String recipientName = "";


                // Unlike the outgoing bind, this scan has no try, so a row with a null message ID
                // makes the bind throw. The last matching row supplies the quote.
                for (GroupChatModel item : list) {
                    if (item.getMessageID().toLowerCase().contains(model.getReplyId())) {
                        replyTxt = item.getTextMessage();
                        recipientName = item.getSenderName();
                    }
                }
                if (TextUtils.isEmpty(replyTxt)) {
                    replyTxt = "Message has been deleted";
                }
                holder.getReplyText().setText(replyTxt);
                holder.getReplyName().setText(recipientName);
            } else {
                holder.getReplyContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds an incoming location bubble. It shows the time and the sender's name in its derived
     * colour, plus the forward label, and a tap opens ViewMapGroupActivity.
     */
    private void configureViewHolderMapIn(final ChatItemMapGroupInViewHolder holder, final int position) {
        final GroupChatModel mapModel = list.get(position);
        // Stores the model on the item view as its tag, where code with access to the view can
        // read it.
        holder.itemView.setTag(mapModel);

        holder.getDate().setText(new DateChatFormater(mapModel.getDatetime()).getTanggal());
        holder.getProfilePic().setVisibility(View.GONE);
        holder.getName().setText(mapModel.getSenderName());

        // Same colour derivation from the sender ID as the other incoming rows.
        String r1 = "7" + mapModel.getSenderId().substring(0, 1);
        String r2 = "" + mapModel.getSenderId().substring(3, 5);
        String r3 = "7" + mapModel.getSenderId().substring(8, 9);
        String warna = "#" + r1 + r2 + r3;
        Log.e("warna", warna);
        holder.getName().setTextColor(Color.parseColor(warna));

        if (mapModel.getIsForward().equals("1")) {
            holder.getForwardFrom().setVisibility(View.VISIBLE);
            holder.getForwardFrom().setText("Forwarded from \n" + WordUtils.capitalizeFully(mapModel.getForwardName()));
        } else holder.getForwardFrom().setVisibility(ViewGroup.GONE);

        // The click handler reads the row at the position captured during the bind, so it sees
        // that row's current model.
        holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupChatModel model = list.get(position);

                Intent intent = new Intent(mContext, ViewMapGroupActivity.class);
                // Latitude and longitude are stored as strings and turned into doubles here. A
                // non-numeric value throws from Double.valueOf inside the click handler.
                intent.putExtra("lat", Double.valueOf(model.getLatitude()));
                intent.putExtra("lng", Double.valueOf(model.getLongitude()));
                intent.putExtra("map_text", model.getTextMessage());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Binds an outgoing location bubble. It shows the time and the forward label, a tap opens the
     * map, and it then shows the delivery mark.
     */
    private void configureViewHolderMapOut(final ChatItemMapViewHolder holder, final int position) {
        final GroupChatModel mapModel = list.get(position);
        holder.itemView.setTag(mapModel);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.getDate().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            holder.getForwardFrom().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }

        holder.getDate().setText(new DateChatFormater(mapModel.getDatetime()).getTanggal());
        if (mapModel.getIsForward().equals("1")) {
            holder.getForwardFrom().setVisibility(View.VISIBLE);
            holder.getForwardFrom().setText("Forwarded from \n" + WordUtils.capitalizeFully(mapModel.getForwardName()));
        } else holder.getForwardFrom().setVisibility(ViewGroup.GONE);

        holder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupChatModel model = list.get(position);

                Intent intent = new Intent(mContext, ViewMapGroupActivity.class);
                intent.putExtra("lat", Double.valueOf(model.getLatitude()));
                intent.putExtra("lng", Double.valueOf(model.getLongitude()));
                intent.putExtra("map_text", model.getTextMessage());
                mContext.startActivity(intent);
            }
        });

        // Opens the DB just for the status query. If the query throws, close is skipped, because
        // it is inside the try, and the mark is hidden.
        try {
            db.open();
            int signal = db.getStatusReadGroup(mapModel.getMessageID());

            holder.getMark().setVisibility(View.VISIBLE);
            switch (signal) {
                case -1:
                    holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                    break;
                case 0:
                    holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                    break;
                case 1:
                    holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                    break;
                case 2:
                    holder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                    break;
            }
            // Closes the handler only after the status query succeeds.
            db.close();
        } catch (SQLException | NullPointerException e) {
            holder.getMark().setVisibility(View.GONE);
        } catch (Exception e) {
            holder.getMark().setVisibility(View.GONE);
        }
    }

    /**
     * Fills a date separator row by turning the model's datetime from "yyyy-MM-dd HH:mm:ss" into
     * day, full month name and year. When parsing fails, the text is left as it was.
     */
    private void configureViewHolderDateRecord(final DateChatRecordViewHolder holder, final int position) {
        GroupChatModel model = list.get(position);

        try {
            LocalDateTime dt = LocalDateTime.parse(model.getDatetime(), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            DateTimeFormatter formatDate = DateTimeFormat.forPattern("dd MMMM yyyy");
            String setTanggal = formatDate.print(dt);

            holder.getDateChatRecord().setText(setTanggal);
        } catch (Exception e) {
        }
    }

    /**
     * Flips the selection of one row. SparseBooleanArray.get returns false for a key it does not
     * have, so an unselected row becomes selected.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    // Remove selection after unchecked
    public void removeSelection() {
        // Replaces the array instead of clearing it, so any array already returned by
        // getSelectedIds keeps the old selection. The adapter then rebinds every row so the tints
        // disappear.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    // Item checked on selection
    public void selectView(int position, boolean value) {
        // Only selected positions are stored and deselected ones are removed, so size always
        // equals the number of selected rows. notifyDataSetChanged then repaints every tint.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    // Get number of selected item
    public int getSelectedCount() {
        // This counts correctly because selectView never stores a false entry.
        return mSelectedItemsIds.size();
    }

    /**
     * Returns the live static array, keyed by row position. The values stay valid only while the
     * list order does not change.
     */
    public static SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Case-insensitive search over the text of the loaded rows. It returns true when at least one
     * message matches, and false for an empty list or when nothing matches.
     */
    public boolean filter(String keyword) {
        // The earlier results are cleared before the size check, so an empty list also ends with
        // an empty result list.
        listMessageIdForSearch.clear();
        int searchNum = 0;
        if (list.size() > 0) {
            // The keyword and each message are lowercased, so "Hi" matches "say hi there".
            keyword = keyword.toLowerCase();
            for (GroupChatModel item : list) {
                // Only rows whose map flag is exactly "0" are searched. This leaves out location
                // messages, and any row whose flag is not "0".
                if (item.getTextMessage().toLowerCase().contains(keyword) && item.getIsMap().equals("0")) {
                    listMessageIdForSearch.add(item.getMessageID());
                    ++searchNum;
                }
            }
            // The count is used only to decide the return value. The matched IDs themselves are
            // read through getListMessageIdForSearch.
            if (searchNum > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the same list that filter fills. It is not copied, so the next filter call changes
     * what callers already hold.
     */
    public List<String> getListMessageIdForSearch() {
        return listMessageIdForSearch;
    }

    /**
     * Turns off, or back on, the opening of links while the selection action mode is active.
     */
    public void actionModeIsActive(boolean value) {
        actionIsActive = value;
    }
}
