/*
 * Shows the chat list, one item_chats_list row per ChatListModel with name, last time, last
 * message, unread count and profile picture, and opens the matching personal or group chat on tap.
 * Pictures come from the private external cache when a file for the recipient exists there, and
 * otherwise from the network through the app's shared ImageLoader. Search works on two lists:
 * copyContent fills listTemp as the full backup, filterDeleteItem drops entries from that backup,
 * and filter rebuilds the displayed list from it, so copyContent must run before filtering.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.sollaro.osmessenger.Activities.GroupChatActivity;
import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.ChatListModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.ChatListViewHolder;
import com.sollaro.osmessenger.Utilities.DateChatFormater;
import com.sollaro.osmessenger.Utilities.ExternalStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ChatsListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Displayed rows; shared with the caller, and cleared and refilled by filter.
     */
    List<ChatListModel> list;
    /**
     * Unfiltered copy that filter draws from; empty until copyContent is called.
     */
    List<ChatListModel> listTemp;
    private Context context;
    private ImageLoader imageLoader;

    public ChatsListViewAdapter(Context context, List<ChatListModel> list) {
        this.context = context;
        this.list = list;
        listTemp = new ArrayList<>();
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chats_list, parent, false);
        return new ChatListViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        configureBindViewHolder((ChatListViewHolder) holder, position);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    private void configureBindViewHolder(final ChatListViewHolder holder, int position) {

        final ChatListModel model = list.get(position);
        // A null entry binds nothing, so a recycled row keeps whatever it showed before.
        if (model != null) {
            DateChatFormater dcf = new DateChatFormater(model.getDateTime());
            // capitalizeFully lowercases the name and then capitalises each word, e.g. 'aNNa
            // smith' becomes 'Anna Smith'.
            holder.getName().setText(WordUtils.capitalizeFully(model.getName()));
            holder.getLastDateTime().setText(dcf.getTanggalChatlist());

            // The count is compared as text: only exactly '0' hides it, and INVISIBLE keeps its
            // space so the row layout does not shift.
            if (model.getNewMessageCount().equals("0")) {
                holder.getCount().setVisibility(View.INVISIBLE);
            } else {
                holder.getCount().setVisibility(View.VISIBLE);
                holder.getCount().setText(model.getNewMessageCount());
            }

            // An isGroup value of '0' marks a personal chat; any other value is treated as a
            // group.
            if (model.getIsGroup().equals("0")) {
                holder.getGroupIconTitle().setVisibility(View.GONE);
                String urlProfilePic = Url.urlGetPersonalPicProfile+model.getRecipent_id();
                // The cache file name is the URL's tail from its last '/' onward, e.g. a URL
                // ending in '/42' gives '/42', which File resolves to 42 inside cacheDir.
                String lastUrl = urlProfilePic.substring(urlProfilePic.lastIndexOf('/'), urlProfilePic.length());
                File cacheDir = new File(ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(context) + "/OSmessenger/Media/");
                File file = new File(cacheDir, lastUrl);
                // With no cached copy the picture loads over the network; otherwise the local file
                // is shown directly.
                if (!file.exists()) {
                    Log.e("chatlist", "File tidak ada." + file);
                    holder.getProfilePic().setImageUrl(urlProfilePic, imageLoader);
                } else {
                    Uri uriImage = Uri.fromFile(file);
                    Log.e("chatlist", "File ada." + uriImage.toString());
                    holder.getProfilePic().setImageURI(uriImage);
                }
            } else {
                holder.getGroupIconTitle().setVisibility(View.VISIBLE);
                // Groups use the group picture URL but the same cache directory and naming as
                // personal chats.
                String urlProfilePic = Url.urlGetGroupPicProfile+model.getRecipent_id();
                String lastUrl = urlProfilePic.substring(urlProfilePic.lastIndexOf('/'), urlProfilePic.length());
                File cacheDir = new File(ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(context) + "/OSmessenger/Media/");
                File file = new File(cacheDir, lastUrl);
                if (!file.exists()) {
                    Log.e("chatlist", "File tidak ada." + file);
                    holder.getProfilePic().setImageUrl(urlProfilePic, imageLoader);
                } else {
                    Uri uriImage = Uri.fromFile(file);
                    Log.e("chatlist", "File ada." + uriImage.toString());
                    // Only the group branch guards setImageURI, logging a failure instead of
                    // letting it escape the bind.
                    try {
                        holder.getProfilePic().setImageURI(uriImage);
                    } catch (Exception e) {
                        Log.e("err_img", e.getLocalizedMessage());
                    }
                }
            }
            holder.getLastMessage().setText(model.getLastMessage());
            holder.getCount().setText(model.getNewMessageCount());

            // The listener keeps the bind-time position and rereads the model from list on click,
            // so it opens whichever entry sits at that index when tapped.
            holder.getItem_layout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ChatListModel model = list.get(position);
                    if (model.getIsGroup().equals("0")) {
                        String chatListID = model.getIdList();
                        Intent i = new Intent(context, PersonalChatActivity.class);
                        i.putExtra("chatListID", chatListID);
                        i.putExtra("recipient_id", model.getRecipent_id());
                        i.putExtra("recipient_name", model.getName());
                        // The picture extra joins the base URL with the model's relative path,
                        // unlike the cache lookup above, which uses the recipient id.
                        i.putExtra("profil_pic", Url.baseUrl + model.getProfilePicUrl());
                        i.putExtra("unread", model.getNewMessageCount());
                        i.putExtra("fromContact", false);
                        context.startActivity(i);
                    } else {
                        String chatListID = model.getIdList();

                        Intent i = new Intent(context, GroupChatActivity.class);
                        i.putExtra("chatListID", chatListID);
                        i.putExtra("recipient_id", model.getRecipent_id());
                        i.putExtra("recipient_name", model.getName());
                        i.putExtra("profil_pic", Url.baseUrl + model.getProfilePicUrl());
                        i.putExtra("fromContact", false);
                        i.putExtra("unread", model.getNewMessageCount());
                        context.startActivity(i);
                    }
                }
            });
        }
    }



    /**
     * Replaces listTemp with the given entries one by one; later changes to dtlMdl itself are not
     * seen, though the model objects are shared.
     */
    public void copyContent(List<ChatListModel> dtlMdl) {
        listTemp.clear();
        for (int i = 0; i < dtlMdl.size(); i++) {
            listTemp.add(dtlMdl.get(i));
        }
    }

    /**
     * Removes every backup entry whose recipient id equals s; the displayed list changes only on
     * the next filter call.
     */
    public void filterDeleteItem(String s) {
        Iterator<ChatListModel> iterator = listTemp.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getRecipent_id().equals(s)) {
                iterator.remove();
            }
        }
    }

    // Filters the list by name
    public void filter(String charText) {
        list.clear();
        if (charText.isEmpty()) {
            list.addAll(listTemp);
        } else {
            // Matching is a case-insensitive substring test on the name, e.g. 'an' matches 'Anna'
            // and 'Joan'; an empty query restores the full backup.
            charText = charText.toLowerCase();
            for (ChatListModel wp : listTemp) {
                if (wp.getName().toLowerCase().contains(charText)) {
                    list.add(wp);
                }
            }
        }
        // A full refresh, since rows may have been removed anywhere in the list.
        notifyDataSetChanged();
    }
}
