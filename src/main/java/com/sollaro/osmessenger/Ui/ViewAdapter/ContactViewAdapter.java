/*
 * Lists contacts with name, email and profile picture, and on tap opens a personal chat with that
 * contact and finishes the hosting activity. The picture is taken from the private external cache
 * when a file named after the user id exists there, and otherwise loads through the shared
 * ImageLoader. copyContent appends entries to listTemp, and filter rebuilds the displayed list
 * from listTemp by name, so copyContent must run before the first filter.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.ContactForListModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;
import com.sollaro.osmessenger.Utilities.ExternalStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContactViewAdapter extends RecyclerView.Adapter<ContactViewAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Displayed rows; shared with the caller, and cleared and refilled by filter.
     */
    private List<ContactForListModel> list;
    /**
     * Backup that filter reads; it only grows, through copyContent.
     */
    private List<ContactForListModel> listTemp;
    private String id;
    private ImageLoader imageLoader;

    public ContactViewAdapter(Context mContext, List<ContactForListModel> list) {
        this.mContext = mContext;
        this.list = list;
        listTemp = new ArrayList<>();
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        final ContactForListModel model = list.get(position);

        holder.name.setText(model.getName());
        holder.email.setText(model.getEmail());
        String urlProfilePic = Url.urlGetPersonalPicProfile + model.getUserId();
        // The cache name is the URL's tail from its last '/', so one file per user id is looked up
        // inside cacheDir.
        String lastUrl = urlProfilePic.substring(urlProfilePic.lastIndexOf('/'), urlProfilePic.length());
        File cacheDir = new File(ExternalStorageUtil.getPrivateCacheExternalStorageBaseDir(mContext) + "/OSmessenger/Media/");
        File file = new File(cacheDir, lastUrl);

        if (!file.exists()) {
            Log.e("chatlist", "File tidak ada." + file);
            holder.profile.setImageUrl(urlProfilePic, imageLoader);
        } else {
            Uri uriImage = Uri.fromFile(file);
            Log.e("chatlist", "File ada." + uriImage.toString());
            holder.profile.setImageURI(uriImage);
        }

        // Reads list at the bind-time position when tapped, so the entry opened is whatever sits
        // at that index then.
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContactForListModel model = list.get(position);
                Intent i = new Intent(mContext, PersonalChatActivity.class);
                i.putExtra("recipient_id", model.getUserId());
                i.putExtra("recipient_name", model.getName());
                i.putExtra("profil_pic", model.getUrl());
                i.putExtra("fromContact", true);
                // Unlike the chat list, this passes fromContact true and an empty chatListID, and
                // the picture extra is the model's URL as it stands.
                i.putExtra("chatListID", "");
                // Starts the chat and then finishes the host; the cast requires the adapter's
                // context to be an Activity.
                mContext.startActivity(i);
                ((Activity) mContext).finish();
            }
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends without clearing first, so calling it twice with the same entries keeps each one
     * twice, and filter then shows them twice.
     */
    public void copyContent(List<ContactForListModel> dtlMdl) {
        for (int i = 0; i < dtlMdl.size(); i++) {
            listTemp.add(dtlMdl.get(i));
        }
    }

    // Filters the list by name
    public void filter(String charText) {
        list.clear();
        if (charText.isEmpty()) {
            list.addAll(listTemp);
        } else {
            // The same case-insensitive substring match on the name as the chat list uses; an
            // empty query shows all of listTemp.
            charText = charText.toLowerCase();
            for (ContactForListModel wp : listTemp) {
                if (wp.getName().toLowerCase().contains(charText)) {
                    list.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Non-static inner class that finds the four row views once per inflated row, so binding does
     * not look them up again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, email;
        CircleImageView profile;
        RelativeLayout item_layout;

        public MyViewHolder(View view) {
            super(view);
            profile = (CircleImageView) view.findViewById(R.id.contact_profile_pic);
            name = (TextView) view.findViewById(R.id.contact_profile_name);
            email = (TextView) view.findViewById(R.id.contact_profile_email);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_contact_layout);

        }
    }

}
