/*
 * Renders a one-to-one chat history in a RecyclerView, turning each PersonalChatModel into one of
 * seven row kinds: incoming or outgoing text, file and map bubbles, plus date headers.
 * getItemViewType picks the kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder hands the row to a configure method. That method fills the row, reads delivery
 * and file-transfer state from LocalDBHandler, and wires taps that open maps, files or links,
 * share and reply to files, or start DownloadService. Row selection lives in a static
 * SparseBooleanArray keyed by position and is drawn as a background tint on every bind. filter
 * collects matching message IDs that callers read back afterwards.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.ViewMap.ViewMapPersonalActivity;
import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.PersonalChatModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Services.DownloadService;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapInViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.ChatItemMapViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.DateChatRecordViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.FileInPersonalChatViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.FileOutPersonalChatViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.InPersonalChatViewHolder;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.OutPersonalChatViewHolder;
import com.sollaro.osmessenger.Utilities.DateChatFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Every position-based lookup below indexes straight into the caller's list, so that list, the
 * selection keys and any positions captured by listeners must stay in step with what RecyclerView
 * was last told.
 */
public class PersonalChatViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The seven view-type codes 0 to 6. They are constant variables, which is what lets
     * onCreateViewHolder and onBindViewHolder use them as switch labels, and each value must stay
     * distinct.
     */
    final int consTextMessageIn = 0;
    final int consTextMessageOut = 1;
    final int consFileMessageIn = 2;
    final int consFileMessageOut = 3;
    final int consMapMessageOut = 4;
    final int consMapMessageIn = 5;
    final int consDateHeader = 6;

    /**
     * One flag for all text rows: a long press sets it and the touch listener of whichever row
     * sees the next ACTION_UP reads it, so only one gesture is tracked at a time.
     */
    private boolean isLongClick = false;
    /**
     * Mirrors the owner's action-mode state; while true, link taps in text bubbles are ignored
     * instead of opening a viewer.
     */
    private boolean actionIsActive = false;
    Context mContext;
    private String recipientID;
    /**
     * Static, so every adapter instance shares one selection set and each constructor call wipes
     * any earlier selection. Keys are adapter positions, not message IDs, so inserting or removing
     * rows changes which messages the stored keys point at.
     */
    private static SparseBooleanArray mSelectedItemsIds;
    List<PersonalChatModel> list;
    /**
     * Holds the IDs found by the last filter call; emptied and refilled on every call.
     */
    List<String> listMessageIdForSearch;
    /**
     * One handler per adapter; the map and file binders open it before their lookups and close it
     * after.
     */
    private LocalDBHandler db;

    /**
     * Keeps the given list by reference, with no copy, and sets up the selection set, the search
     * result list and the database handler before any bind can run.
     */
    public PersonalChatViewAdapter(Context mContext, List<PersonalChatModel> list, String recipientID) {
        this.mContext = mContext;
        this.list = list;
        this.recipientID = recipientID;
        // Replacing the static array here means a newly opened chat never shows highlights left by
        // the previous adapter.
        mSelectedItemsIds = new SparseBooleanArray();
        listMessageIdForSearch = new ArrayList<>();
        db = new LocalDBHandler(mContext);

    }

    /**
     * Order of checks sets the priority: a date header wins over everything, then direction
     * decides in or out, and within a direction a file wins over the map flag, leaving text as the
     * fallback. Example: an outgoing model with hasFile true and isMap "1" yields
     * consFileMessageOut (3), not the map type.
     */
    @Override
    public int getItemViewType(int position) {
        PersonalChatModel personalChatModel = list.get(position);
        if (personalChatModel.isDateHeader()) {
            return consDateHeader;
        } else if (personalChatModel.isFromMe()) {
            if (personalChatModel.isHasFile()) {
                return consFileMessageOut;
            } else if (personalChatModel.getIsMap().equals("1")){
                return consMapMessageOut;
            } else {
                return consTextMessageOut;
            }
        } else if (personalChatModel.isHasFile()) {
            return consFileMessageIn;
        } else if (personalChatModel.getIsMap().equals("1")){
            return consMapMessageIn;
        }
        else {
            return consTextMessageIn;
        }
    }

    /**
     * Inflates one layout per view type without attaching it, because RecyclerView attaches the
     * view itself. getItemViewType only returns 0 to 6, so every call lands in a case; a type
     * outside those would leave the holder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case consTextMessageIn:
                view = inflater.inflate(R.layout.item_chat_bubble_in, parent, false);
                viewHolder = new InPersonalChatViewHolder(view);
                break;
            case consTextMessageOut:
                view = inflater.inflate(R.layout.item_chat_bubble_out, parent, false);
                viewHolder = new OutPersonalChatViewHolder(view);
                break;
            case consDateHeader:
                view = inflater.inflate(R.layout.item_chat_date, parent, false);
                viewHolder = new DateChatRecordViewHolder(view);
                break;
            case consFileMessageIn:
                view = inflater.inflate(R.layout.item_chat_file_bubble_in, parent, false);
                viewHolder = new FileInPersonalChatViewHolder(view);
                break;
            case consFileMessageOut:
                view = inflater.inflate(R.layout.item_chat_file_bubble_out, parent, false);
                viewHolder = new FileOutPersonalChatViewHolder(view);
                break;
            case consMapMessageOut:
                view = inflater.inflate(R.layout.item_chat_map_out, parent, false);
                viewHolder = new ChatItemMapViewHolder(view);
                break;
            case consMapMessageIn:
                view = inflater.inflate(R.layout.item_chat_map_in, parent, false);
                viewHolder = new ChatItemMapInViewHolder(view);
                break;
        }
        return viewHolder;
    }

    /**
     * Each cast matches the holder class created for the same type in onCreateViewHolder, so the
     * two switches must be changed together.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case consTextMessageIn:
                configureViewHolderTextIn((InPersonalChatViewHolder) viewHolder, position);
                break;
            case consTextMessageOut:
                configureViewHolderTextOut((OutPersonalChatViewHolder) viewHolder, position);
                break;
            case consDateHeader:
                configureViewHolderDateRecord((DateChatRecordViewHolder) viewHolder, position);
                break;
            case consFileMessageOut:
                configureViewHolderFileOut((FileOutPersonalChatViewHolder) viewHolder, position);
                break;
            case consFileMessageIn:
                configureViewHolderFileIn((FileInPersonalChatViewHolder) viewHolder, position);
                break;
            case consMapMessageOut:
                configureViewHolderMapOut((ChatItemMapViewHolder) viewHolder, position);
                break;
            case consMapMessageIn:
                configureViewHolderMapIn((ChatItemMapInViewHolder) viewHolder, position);
                break;
        }
        //change the row color based on selected state
        viewHolder.itemView.setBackgroundColor(mSelectedItemsIds.get(position) ? 0x9934B5E4 : Color.TRANSPARENT);
    }

    /**
     * Binds an incoming location bubble: time text, optional forwarded-from label and a tap that
     * opens ViewMapPersonalActivity. It draws no delivery mark and does not touch the database.
     */
    private void configureViewHolderMapIn(ChatItemMapInViewHolder mapViewHolder, int position) {
        final PersonalChatModel item = list.get(position);
        // The model is stored as the row's tag, so code holding only the itemView can get back to
        // the message it shows.
        mapViewHolder.itemView.setTag(item);
        mapViewHolder.getDate().setText(new DateChatFormater(item.getDatetime()).getTanggal());
        // The GONE branch matters because holders are recycled; without it a non-forwarded row
        // could keep the label of a forwarded one.
        if (item.getIsForward().equals("1")){
            mapViewHolder.getForwardFrom().setVisibility(View.VISIBLE);
            mapViewHolder.getForwardFrom().setText("Forwarded from \n" + WordUtils.capitalizeFully(item.getForwardName()));
        } else {
            mapViewHolder.getForwardFrom().setVisibility(View.GONE);
        }
        mapViewHolder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is read again at click time with the position captured at bind time,
                // so if rows move without a rebind the tap opens whatever now sits at that index.
                PersonalChatModel personalChatModel = list.get(position);
                Intent intent = new Intent(mContext, ViewMapPersonalActivity.class);
                // Double.valueOf parses the stored coordinate strings; a non-numeric value throws
                // NumberFormatException inside the click and no activity starts. Coordinates and
                // caption travel under the keys "lat", "lng" and "map_text".
                intent.putExtra("lat",Double.valueOf(personalChatModel.getLatitude()));
                intent.putExtra("lng",Double.valueOf(personalChatModel.getLongitude()));
                intent.putExtra("map_text",personalChatModel.getTextMessage());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Same as the incoming map bubble, plus a delivery mark read from the database.
     */
    private void configureViewHolderMapOut(ChatItemMapViewHolder mapViewHolder, int position) {
        final PersonalChatModel item = list.get(position);
        mapViewHolder.itemView.setTag(item);
        // Below Lollipop the date and forward texts are recolored to colorPrimary; from Lollipop
        // on, the layout's own colors are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            mapViewHolder.getDate().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            mapViewHolder.getForwardFrom().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        }
        mapViewHolder.getDate().setText(new DateChatFormater(item.getDatetime()).getTanggal());
        if (item.getIsForward().equals("1")){
            mapViewHolder.getForwardFrom().setVisibility(View.VISIBLE);
            mapViewHolder.getForwardFrom().setText("Forwarded from \n" + WordUtils.capitalizeFully(item.getForwardName()));
        } else {
            mapViewHolder.getForwardFrom().setVisibility(View.GONE);
        }
        mapViewHolder.getLinearLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalChatModel personalChatModel = list.get(position);
                Intent intent = new Intent(mContext, ViewMapPersonalActivity.class);
                intent.putExtra("lat",Double.valueOf(personalChatModel.getLatitude()));
                intent.putExtra("lng",Double.valueOf(personalChatModel.getLongitude()));
                intent.putExtra("map_text",personalChatModel.getTextMessage());
                mContext.startActivity(intent);
            }
        });
        // The handler is opened just for the status lookup and closed right after, whether the
        // lookup succeeds or throws.
        db.open();
        try {
            int status = db.getStatusReadPersonal(item.getMessageID());
            // The mark is made visible before the switch so a row whose mark was hidden by an
            // earlier failed bind shows it again.
            mapViewHolder.getMark().setVisibility(View.VISIBLE);
            switch (status) {
                case -1:
                    //error to send
                    mapViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                    break;
                case 0:
                    // process to send
                    mapViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                    break;
                case 1:
                    // success to send
                    mapViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                    break;
                case 2:
                    // success to read at receiver
                    mapViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                    break;
            }
        } catch (SQLException | NullPointerException e) {
            mapViewHolder.getMark().setVisibility(View.GONE);
        } catch (Exception e) {
            mapViewHolder.getMark().setVisibility(View.GONE);
        }
        db.close();
    }

    /**
     * Binds an outgoing file bubble. One file-record cursor for the message drives both the icon
     * state and the popup actions, and the read-status mark is drawn last; db is opened at the
     * start and closed at the end of the method.
     */
    private void configureViewHolderFileOut(final FileOutPersonalChatViewHolder fileOutViewHolder, final int position) {
        final PersonalChatModel item = list.get(position);
        db.open();
        // A null model skips the whole bind; db is still closed below.
        if (item != null) {
            try {
                // The cursor is captured by the menu and click listeners, which read it again when
                // the user taps, after this method has returned.
                final Cursor cursor = db.getFileRecordPersonal(item.getMessageID());
                fileOutViewHolder.getFileName().setText(item.getTextMessage());
                fileOutViewHolder.getTime().setText(new DateChatFormater(item.getDatetime()).getTanggal());
                // Pre-Lollipop devices get colorPrimary text for name, time and forward label, as
                // in the other outgoing binders.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    fileOutViewHolder.getFileName().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    fileOutViewHolder.getTime().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                    fileOutViewHolder.getForwardNameText().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                }
                if (item.getIsForward().equals("1")){
                    fileOutViewHolder.getForwardNameText().setVisibility(View.VISIBLE);
                    fileOutViewHolder.getForwardNameText().setText("Forwarded from \n" + WordUtils.capitalizeFully(item.getForwardName()));
                } else {
                    fileOutViewHolder.getForwardNameText().setVisibility(View.GONE);
                }

                fileOutViewHolder.getPopUpMenu().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A fresh PopupMenu is built on every tap of the menu button, anchored to
                        // that button.
                        PopupMenu popup = new PopupMenu(mContext, fileOutViewHolder.getPopUpMenu());
                        //Inflating the Popup using xml file
                        popup.inflate(R.menu.file_item_menu);
                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.action_set_share_file:
                                        // Sharing is allowed only at isFileFinish 2, the state in
                                        // which a local filePath is expected; every other state
                                        // shows a short toast instead.
                                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                            String chooserTitle = mContext.getResources().getString(R.string.title_file_chooser);
                                            File file = new File(cursor.getString(cursor.getColumnIndex("filePath")));
                                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                                            if (mime == null) {
                                                mime = "*/*";
                                            }
                                            // A FileProvider content URI under the authority named
                                            // by R.string.profidence, together with the read-grant
                                            // flag, lets the receiving app open the file without a
                                            // raw path.
                                            Uri uri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.setType(mime);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            shareIntent.setDataAndType(uri, mime);
                                            Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
                                            // The chooser starts only when some activity can
                                            // handle the send intent; if none can, the tap
                                            // silently does nothing.
                                            if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooser);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "Only downloaded file can be shared", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case R.id.action_set_reply_file:
                                        // Reply is a local broadcast with action "file_reply"
                                        // carrying the message ID, this chat's recipient and the
                                        // file name text, so only receivers registered in this app
                                        // process get it.
                                        Intent replyIntent = new Intent("file_reply");
                                        replyIntent.putExtra("file_reply_id", item.getMessageID());
                                        replyIntent.putExtra("file_reply_recipient", recipientID);
                                        replyIntent.putExtra("file_reply_text", item.getTextMessage());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(replyIntent);
                                        break;
                                    case R.id.action_get_password_file:
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Takes characters 12 to 17 (end index 18 is exclusive) of
                                        // the message ID, or of the forward source for forwarded
                                        // files, then trims. StringUtils.substring clamps the
                                        // range, so a 15-character ID yields three characters and
                                        // an ID of 12 or fewer yields an empty string.
                                        String filePass = StringUtils.substring(item.getMessageID(),12,18).trim();
                                        ClipData clip = ClipData.newPlainText("filePassword",((item.getIsForward().equals("1"))?StringUtils.substring(item.getForwardFrom(),12,18).trim():filePass));
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(mContext, "File password copied", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                // Returning false reports the menu click as not consumed; the
                                // chosen action has already run either way.
                                return false;
                            }
                        });

                        popup.show();
                    }
                });

                // With no record the whole state block is skipped and only the status mark below
                // is drawn.
                if (cursor != null && cursor.getCount() > 0) {
                    // isFileFinish is read as -1 failed, 0 not downloaded, 1 in progress and 2
                    // downloaded; the failed state shows its icon and sets no tap action here.
                    if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == -1) {
                        fileOutViewHolder.getIcon().setVisibility(View.VISIBLE);
                        fileOutViewHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_file_failure));
                        fileOutViewHolder.getProgressBar().setVisibility(View.GONE);
                    } else {
                        if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 0) {
                            fileOutViewHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download2));
                            fileOutViewHolder.getProgressBar().setVisibility(View.GONE);
                            fileOutViewHolder.getIcon().setVisibility(View.VISIBLE);
                            // The tap starts a download only when READ_EXTERNAL_STORAGE is
                            // granted; without it the tap does nothing and no permission is
                            // requested here.
                            fileOutViewHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String messageId;
                                    if (ContextCompat.checkSelfPermission(mContext,
                                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        PersonalChatModel personalChatModel = list.get(position);
                                        fileOutViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                                        fileOutViewHolder.getIcon().setVisibility(View.INVISIBLE);
                                        // Writing status 1 before the service starts means any
                                        // later bind of this row shows the progress bar even
                                        // before the service updates the record; the bar is also
                                        // switched on right away for this view.
                                        db.updateChatFileStatusPersonal(personalChatModel.getMessageID(),null,1);
                                        Intent intent = new Intent(mContext, DownloadService.class);
                                        messageId = personalChatModel.getMessageID();
                                        intent.putExtra("message_id", messageId);
                                        // The group flag goes to DownloadService as false and the
                                        // chat partner's ID as the download target.
                                        intent.putExtra("intent_group_download", false);
                                        intent.putExtra("download_has_targetID", PersonalChatViewAdapter.this.recipientID);
                                        mContext.startService(intent);
                                        // Closes the handler used for the status update in this
                                        // tap.
                                        db.close();
                                    }
                                }
                            });
                        } else if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 1) {
                            // In progress: spinner shown, icon kept INVISIBLE rather than GONE so
                            // the row layout does not shift.
                            fileOutViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                            fileOutViewHolder.getIcon().setVisibility(View.INVISIBLE);
                        } else {
                            if (cursor.getInt(cursor.getColumnIndex("isFileFinish")) == 2) {
                                fileOutViewHolder.getProgressBar().setVisibility(View.GONE);
                                fileOutViewHolder.getIcon().setVisibility(View.VISIBLE);
                                fileOutViewHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.attach_file));
                                // The path is taken once at bind time; whether it still exists is
                                // checked only when the row is tapped.
                                final File file = new File(cursor.getString(cursor.getColumnIndex("filePath")));
                                fileOutViewHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            if (ContextCompat.checkSelfPermission(mContext,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                // A missing path, or one that is a directory, resets
                                                // the record to 0 and rebinds every row, so this row
                                                // switches back to the download icon and the file
                                                // can be fetched again.
                                                if (!file.exists() || file.isDirectory()) {
                                                    db.updateChatFileStatusPersonal(item.getMessageID(), null, 0);
                                                    notifyDataSetChanged();
                                                    db.close();
                                                } else {
                                                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                                                    if (mime == null) {
                                                        mime = "*/*";
                                                    }
                                                    Intent openReceivedFile = new Intent(Intent.ACTION_VIEW);
                                                    // setFlags below replaces this flag set on newer
                                                    // devices; on older ones this added read grant
                                                    // stays.
                                                    openReceivedFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    // From Marshmallow on, the file is passed as a
                                                    // FileProvider content URI; earlier versions get a
                                                    // plain file URI from Uri.fromFile.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                                        Uri uri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                                        openReceivedFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                        openReceivedFile.setType(mime);
                                                        openReceivedFile.putExtra(Intent.EXTRA_STREAM, uri);
                                                        openReceivedFile.setDataAndType(uri, mime);
                                                    } else {
                                                        openReceivedFile.setDataAndType(Uri.fromFile(file), mime);
                                                    }
                                                    Intent chooser = Intent.createChooser(openReceivedFile, "Open with");
                                                    // The chooser is shown only when an app can handle
                                                    // the view intent; otherwise a long toast says none
                                                    // was found.
                                                    if (openReceivedFile.resolveActivity(mContext.getPackageManager()) != null) {
                                                        mContext.startActivity(chooser);
                                                    } else {
                                                        Toast.makeText(mContext, "Cannot find third party app to open this file", Toast.LENGTH_LONG).show();
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                // The status mark sits in the same try as the file state, so an exception anywhere
                // above, such as a cursor column that is not found, hides the mark too.
                int status = db.getStatusReadPersonal(item.getMessageID());
                fileOutViewHolder.getMark().setVisibility(View.VISIBLE);
                switch (status) {
                    case -1:
                        //error to send
                        fileOutViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                        break;
                    case 0:
                        // process to send
                        fileOutViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                        break;
                    case 1:
                        // success to send
                        fileOutViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                        break;
                    case 2:
                        // success to read at receiver
                        fileOutViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                        break;
                }
            } catch (SQLException | NullPointerException e) {
                fileOutViewHolder.getMark().setVisibility(View.GONE);
            } catch (Exception e) {
                fileOutViewHolder.getMark().setVisibility(View.GONE);
            }
        }
        db.close();
    }

    /**
     * Binds an incoming file bubble with the same file record, popup menu and open logic as the
     * outgoing binder, but with no delivery mark and no pre-Lollipop recolor; any exception during
     * the bind is swallowed.
     */
    private void configureViewHolderFileIn(final FileInPersonalChatViewHolder fileInViewHolder, final int position) {
        db.open();
        final PersonalChatModel item = list.get(position);
        if (item != null) {
            try {
                // As in the outgoing binder, the cursor is kept by the popup and click listeners
                // and read again only when they fire.
                final Cursor fileLog = db.getFileRecordPersonal(item.getMessageID());
                DateChatFormater dateChatFormater = new DateChatFormater(item.getDatetime());
                fileInViewHolder.getFilename().setText(item.getTextMessage());
                fileInViewHolder.getTime().setText(dateChatFormater.getTanggal());
                if (item.getIsForward().equals("1")){
                    fileInViewHolder.getForwardFromText().setVisibility(View.VISIBLE);
                    fileInViewHolder.getForwardFromText().setText("Forwarded from \n" + WordUtils.capitalizeFully(item.getForwardName()));
                } else {
                    fileInViewHolder.getForwardFromText().setVisibility(View.GONE);
                }
                fileInViewHolder.getMenu_popup().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu popup = new PopupMenu(mContext, fileInViewHolder.getMenu_popup());
                        //Inflating the Popup using xml file
                        popup.inflate(R.menu.file_item_menu);
                        //registering popup with OnMenuItemClickListener
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.action_set_share_file:
                                        // Share works only once isFileFinish is 2; earlier states
                                        // get a toast.
                                        if (fileLog.getInt(fileLog.getColumnIndex("isFileFinish")) == 2) {
                                            String chooserTitle = mContext.getResources().getString(R.string.title_file_chooser);
                                            File file = new File(fileLog.getString(fileLog.getColumnIndex("filePath")));
                                            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                                            if (mime == null) {
                                                mime = "*/*";
                                            }
                                            Uri uri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            shareIntent.setType(mime);
                                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                            shareIntent.setDataAndType(uri, mime);
                                            Intent chooser = Intent.createChooser(shareIntent, chooserTitle);
                                            if (shareIntent.resolveActivity(mContext.getPackageManager()) != null) {
                                                mContext.startActivity(chooser);
                                            }
                                        } else {
                                            Toast.makeText(mContext, "Only downloaded file can be shared", Toast.LENGTH_SHORT).show();
                                        }
                                        break;
                                    case R.id.action_set_reply_file:
                                        // Same "file_reply" local broadcast as for outgoing files,
                                        // so the receiver treats replies to both directions alike.
                                        Intent replyIntent = new Intent("file_reply");
                                        replyIntent.putExtra("file_reply_id", item.getMessageID());
                                        replyIntent.putExtra("file_reply_recipient", recipientID);
                                        replyIntent.putExtra("file_reply_text", item.getTextMessage());
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(replyIntent);
                                        break;
                                    case R.id.action_get_password_file:
                                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        // Same password rule as for outgoing files: characters 12
                                        // to 17 of the message ID, or of the forward source when
                                        // forwarded, trimmed.
                                        String filePass = StringUtils.substring(item.getMessageID(),12,18).trim();
                                        ClipData clip = ClipData.newPlainText("filePassword",((item.getIsForward().equals("1"))?StringUtils.substring(item.getForwardFrom(),12,18).trim():filePass));
                                        clipboard.setPrimaryClip(clip);
                                        Toast.makeText(mContext, "File password copied", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                                return false;
                            }


                        });

                        popup.show();
                    }
                });

                if (fileLog != null && fileLog.getCount() > 0) {
                    // Incoming rows check 0 first and have no -1 branch, so any value other than 0
                    // or 1 takes the downloaded path. Example: a record with isFileFinish -1 shows
                    // the attach icon and a tap tries to open its filePath.
                    if (fileLog.getInt(fileLog.getColumnIndex("isFileFinish")) == 0) {
                        fileInViewHolder.getIcon().setVisibility(View.VISIBLE);
                        fileInViewHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_download2));
                        fileInViewHolder.getProgressBar().setVisibility(View.GONE);
                        fileInViewHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ContextCompat.checkSelfPermission(mContext,
                                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    // Re-reads the model by the bound position at tap time, then
                                    // marks it as downloading and hands the message ID to
                                    // DownloadService.
                                    PersonalChatModel personalChatModel = list.get(position);
                                    fileInViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                                    fileInViewHolder.getIcon().setVisibility(View.INVISIBLE);
                                    // Status 1 is stored first so a rebind during the download
                                    // keeps showing the progress bar.
                                    db.updateChatFileStatusPersonal(personalChatModel.getMessageID(),null,1);
                                    Intent intent = new Intent(mContext, DownloadService.class);
                                    String messageId = personalChatModel.getMessageID();
                                    intent.putExtra("message_id", messageId);
                                    intent.putExtra("intent_group_download", false);
                                    intent.putExtra("download_has_targetID", PersonalChatViewAdapter.this.recipientID);
                                    mContext.startService(intent);
                                    db.close();
                                }
                            }
                        });
                    } else {
                        // Download running: the spinner replaces the icon until a later rebind
                        // sees a new status.
                        if (fileLog.getInt(fileLog.getColumnIndex("isFileFinish")) == 1) {
                            fileInViewHolder.getProgressBar().setVisibility(View.VISIBLE);
                            fileInViewHolder.getIcon().setVisibility(View.INVISIBLE);
                        } else {
                            fileInViewHolder.getProgressBar().setVisibility(View.GONE);
                            fileInViewHolder.getIcon().setVisibility(View.VISIBLE);
                            fileInViewHolder.getIcon().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.attach_file));
                            // As for outgoing files, the path is fixed at bind time and checked
                            // for existence only on tap.
                            final File file = new File(fileLog.getString(fileLog.getColumnIndex("filePath")));
                            fileInViewHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (ContextCompat.checkSelfPermission(mContext,
                                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            // A vanished file resets status to 0 and rebinds,
                                            // bringing back the download icon.
                                            if (!file.exists() || file.isDirectory()) {
                                                db.updateChatFileStatusPersonal(item.getMessageID(), null, 0);
                                                notifyDataSetChanged();
                                                db.close();
                                            } else {
                                                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(file.getName()));
                                                if (mime == null) {
                                                    mime = "*/*";
                                                }
                                                Intent openReceivedFile = new Intent(Intent.ACTION_VIEW);
                                                // On pre-Marshmallow devices this is the only flag
                                                // set, granting read access for the file URI below.
                                                openReceivedFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                                    Uri uri = FileProvider.getUriForFile(mContext, mContext.getResources().getString(R.string.profidence), file);
                                                    openReceivedFile.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    openReceivedFile.setType(mime);
                                                    openReceivedFile.putExtra(Intent.EXTRA_STREAM, uri);
                                                    openReceivedFile.setDataAndType(uri, mime);
                                                } else {
                                                    openReceivedFile.setDataAndType(Uri.fromFile(file), mime);
                                                }
                                                Intent chooser = Intent.createChooser(openReceivedFile, "Open with");
                                                if (openReceivedFile.resolveActivity(mContext.getPackageManager()) != null) {
                                                    mContext.startActivity(chooser);
                                                } else {
                                                    Toast.makeText(mContext, "Cannot find third party app to open this file", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }
                }

            } catch (Exception e) {

            }
        }
        db.close();
    }

    /**
     * Binds an outgoing text bubble: message with clickable web links, time, forward label, quoted
     * reply and delivery mark. The status lookup runs on db as it stands; this method neither
     * opens nor closes it.
     */
    private void configureViewHolderTextOut(final OutPersonalChatViewHolder messageViewHolder, int position) {
        PersonalChatModel personalChatModel = list.get(position);
        if (personalChatModel != null) {
            messageViewHolder.getMessage().setText(personalChatModel.getTextMessage());
            messageViewHolder.getDateTime().setText(new DateChatFormater(personalChatModel.getDatetime()).getTanggal());
            // A long press only records the gesture and returns true, marking the long click as
            // handled; the touch listener below uses the flag.
            messageViewHolder.getMessage().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLongClick = true;
                    return true;
                }
            });
            // Consumes the ACTION_UP that ends a long press, so the TextView's own touch handling,
            // where link taps are processed, never sees it and no URL opens under the finger.
            // ACTION_DOWN clears the flag, and every other event goes to the view's own
            // onTouchEvent.
            messageViewHolder.getMessage().setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                        isLongClick = false;
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }
                    return v.onTouchEvent(event);
                }
            });
            // linkify marks web URLs in the text as links and installs BetterLinkMovementMethod on
            // the view; link taps go to the shared urlClickListener.
            BetterLinkMovementMethod method = BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, messageViewHolder.getMessage());
            method.setOnLinkClickListener(urlClickListener);

            // Below Lollipop the message and time texts get colorPrimary, matching the other
            // outgoing bubbles.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                messageViewHolder.getMessage().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
                messageViewHolder.getDateTime().setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
            }
            if (personalChatModel.getIsForward().equals("1")){
                messageViewHolder.getForwardName().setVisibility(View.VISIBLE);
                messageViewHolder.getForwardName().setText("Forwarded from \n" + WordUtils.capitalizeFully(personalChatModel.getForwardName()));
            } else {
                messageViewHolder.getForwardName().setVisibility(View.GONE);
            }
            // The quoted message is looked up only in the loaded list. Any row whose ID contains
            // the reply ID matches, and the last match in list order wins; with no match the text
            // reads "Message has been deleted" and the name stays empty.
            if (personalChatModel.getIsReply().equals("1")) {
                messageViewHolder.getReplyContainer().setVisibility(View.VISIBLE);
                String replyText = ""; String replyName = "";
                String messageId = personalChatModel.getReplyId();
                for (PersonalChatModel model : list){
                    if (model.getMessageID().contains(messageId)){
                        replyText = model.getTextMessage();
                        replyName = model.getSenderName();
                    }
                }
                replyText = (TextUtils.isEmpty(replyText) ? "Message has been deleted" : replyText);
                messageViewHolder.getReplyMessage().setText(replyText);
                messageViewHolder.getReplyName().setText(replyName);
            } else {
                messageViewHolder.getReplyContainer().setVisibility(View.GONE);
            }
            // Every failure of the status lookup is logged under the tag "error mark" and hides
            // the mark, so a bad row still binds its text.
            try {
                int status = db.getStatusReadPersonal(personalChatModel.getMessageID());
                messageViewHolder.getMark().setVisibility(View.VISIBLE);
                switch (status) {
                    case -1:
                        //error to send
                        messageViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.no_send_mark));
                        break;
                    case 0:
                        // process to send
                        messageViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.process_mark));
                        break;
                    case 1:
                        // success to send
                        messageViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.send_mark));
                        break;
                    case 2:
                        // success to read at receiver
                        messageViewHolder.getMark().setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.read_mark));
                        break;
                }
            } catch (SQLException e) {
                messageViewHolder.getMark().setVisibility(View.GONE);
                Log.e("error mark", e.toString());
            } catch (NullPointerException e) {
                messageViewHolder.getMark().setVisibility(View.GONE);
                Log.e("error mark", e.toString());
            } catch (Exception e) {
                messageViewHolder.getMark().setVisibility(View.GONE);
                Log.e("error mark", e.toString());
            }
        }
    }

    /**
     * Shared by every text row. While action mode is active a link tap is ignored; in both cases
     * it returns true, telling BetterLinkMovementMethod the click was handled.
     */
    private final BetterLinkMovementMethod.OnLinkClickListener urlClickListener = new BetterLinkMovementMethod.OnLinkClickListener() {
        @Override
        public boolean onClick(TextView textView, String url) {
            if (!actionIsActive) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The tapped URL is parsed as given and started as an ACTION_VIEW intent from
                // mContext, with no check that an app can handle it.
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
            }
            return true;
        }
    };

    /**
     * Incoming text: the same gesture, link, forward and reply handling as the outgoing binder,
     * without a delivery mark or a pre-Lollipop recolor.
     */
    private void configureViewHolderTextIn(final InPersonalChatViewHolder messageViewHolder, final int position) {
        final PersonalChatModel personalChatModel = list.get(position);
        if (personalChatModel != null) {
            DateChatFormater converter = new DateChatFormater(personalChatModel.getDatetime());

            messageViewHolder.getMessagePersonalIn().setText(personalChatModel.getTextMessage());
            messageViewHolder.getDateTimePersonalIn().setText(converter.getTanggal());
            messageViewHolder.getMessagePersonalIn().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    isLongClick = true;
                    return true;
                }
            });
            // Same long-press guard as outgoing text: it consumes the ACTION_UP after a long press
            // so the link handler does not also fire.
            messageViewHolder.getMessagePersonalIn().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP && isLongClick) {
                        isLongClick = false;
                        return true;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        isLongClick = false;
                    }
                    return v.onTouchEvent(event);
                }
            });

            BetterLinkMovementMethod method = BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, messageViewHolder.getMessagePersonalIn());
            method.setOnLinkClickListener(urlClickListener);

            if (personalChatModel.getIsForward().equals("1")){
                messageViewHolder.getForwardNamePersonalIn().setVisibility(View.VISIBLE);
                messageViewHolder.getForwardNamePersonalIn().setText("Forwarded from \n" + WordUtils.capitalizeFully(personalChatModel.getForwardName()));
            } else {
                messageViewHolder.getForwardNamePersonalIn().setVisibility(View.GONE);
            }

            // Reply lookup as in the outgoing binder: the last list entry whose ID contains the
            // reply ID supplies text and sender name, and an empty result shows "Message has been
            // deleted".
            if (personalChatModel.getIsReply().equals("1")) {
                messageViewHolder.getReplyContainer().setVisibility(View.VISIBLE);
                String replyText = ""; String replyName = "";
                String messageId = personalChatModel.getReplyId();
                for (PersonalChatModel model : list){
                    if (model.getMessageID().contains(messageId)){
                        replyText = model.getTextMessage();
                        replyName = model.getSenderName();
                    }
                }
                replyText = (TextUtils.isEmpty(replyText) ? "Message has been deleted" : replyText);
                messageViewHolder.getReplyText().setText(replyText);
                messageViewHolder.getReplyName().setText(replyName);
            } else {
                messageViewHolder.getReplyContainer().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Header rows carry a full "yyyy-MM-dd HH:mm:ss" timestamp but show only the day as "dd MMMM
     * yyyy", with the month name spelled out in the default locale. A timestamp in any other shape
     * throws, is swallowed, and leaves the label with the text from its last use.
     */
    private void configureViewHolderDateRecord(DateChatRecordViewHolder dateChatRecordViewHolder, int position) {
        PersonalChatModel personalChatModel = list.get(position);
        try {
            LocalDateTime time = LocalDateTime.parse(personalChatModel.getDatetime(), DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss"));
            DateTimeFormatter formatter = DateTimeFormat.forPattern("dd MMMM yyyy");
            String formattedDate = formatter.print(time);
            dateChatRecordViewHolder.getDateChatRecord().setText(formattedDate);
        } catch (Exception e) {
        }
    }

    /**
     * Counts every row, date headers included, since headers are entries of the same list.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Flips one position. Example: toggleSelection(3) on an empty set stores key 3 as true (count
     * 1); calling it again deletes key 3 (count 0).
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    /**
     * Swaps in a fresh array rather than clearing the old one, so an array obtained earlier from
     * getSelectedIds keeps its old contents.
     */
    public void removeSelection() {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Unselecting deletes the key instead of storing false, which keeps getSelectedCount equal to
     * the number of highlighted rows. Each change rebinds the whole list so backgrounds repaint.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Number of keys in the selection set, which given selectView's delete rule is the number of
     * selected rows.
     */
    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    /**
     * Static, and returns the live shared array: later toggles show through it, but replacement by
     * removeSelection or a new adapter does not.
     */
    public static SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    /**
     * Case-insensitive substring search over messages whose map flag is exactly "0". Example: "Hi"
     * becomes "hi", so rows "hi there" and "Oh HI" both match, count reaches 2 and true is
     * returned. An empty query matches every eligible row, and an empty list returns false without
     * touching the query.
     */
    public boolean filter(String query) {
        // Cleared first so results never mix with an earlier search, even when this call returns
        // false.
        listMessageIdForSearch.clear();
        boolean result = false;
        if (list.size() > 0) {
            query = query.toLowerCase();
            int count = 0;
            for (PersonalChatModel element : list) {
                // A row whose text or map flag is null throws here; the exception is logged and
                // that row skipped, so one bad row does not end the search.
                try {
                    if (element.getTextMessage().toLowerCase().contains(query) && element.getIsMap().equals("0")) {
                        listMessageIdForSearch.add(element.getMessageID());
                        count++;
                    }
                } catch (Exception e) {
                    Log.e("ERROR", e.getMessage());
                }
            }
            if (count > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns the live list, which the next filter call empties and refills.
     */
    public List<String> getListMessageIdForSearch() {
        return listMessageIdForSearch;
    }

    /**
     * Set by the owner as action mode starts and ends; urlClickListener reads it to decide whether
     * link taps open anything.
     */
    public void actionModeIsActive(boolean isActive) {
        actionIsActive = isActive;
    }

}
