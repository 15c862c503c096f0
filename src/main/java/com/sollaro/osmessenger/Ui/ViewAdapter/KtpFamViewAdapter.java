/*
 * Shows contacts as rows with a name, an email and a picture; a tap opens a personal chat with
 * that contact and closes the current screen. Filtering works in place: list is the caller's own
 * list and is cleared and refilled from listTemp. listTemp is a separate backup that the caller
 * must fill through copyContent before filtering. Because list is changed directly, the caller's
 * list object changes with each filter.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.List;

public class KtpFamViewAdapter extends RecyclerView.Adapter<KtpFamViewAdapter.MyViewHolder> {

    private Context mContext;
    private List<ContactForListModel> list;
    /**
     * Backup of all contacts. It starts empty and only grows through copyContent.
     */
    private List<ContactForListModel> listTemp;
    private String id;
    private ImageLoader imageLoader;

    /**
     * Holds the views of one row, looked up once for each inflated view.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, email;
        public CircleImageView profile;
        RelativeLayout item_layout;

        public MyViewHolder(View view) {
            super(view);
            profile = (CircleImageView) view.findViewById(R.id.contact_profile_pic);
            name = (TextView) view.findViewById(R.id.contact_profile_name);
            email = (TextView) view.findViewById(R.id.contact_profile_email);
            item_layout = (RelativeLayout) view.findViewById(R.id.item_contact_layout);
        }
    }


    public KtpFamViewAdapter(Context mContext, List<ContactForListModel> list) {
        this.mContext = mContext;
        this.list = list;
        listTemp = new ArrayList<>();
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ContactForListModel contact = list.get(position);
        holder.name.setText(contact.getName());
        holder.email.setText(contact.getEmail());
        // The picture URL is the personal-picture base plus the contact's user id, while the chat
        // screen below receives the model's own URL.
        holder.profile.setImageUrl(Url.urlGetPersonalPicProfile+contact.getUserId(),imageLoader);
        holder.item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactForListModel model = list.get(position);

                // The chat opens marked as coming from the contact list, with an empty chat-list
                // id. The context is cast to Activity so it can be finished, so the adapter must
                // be built with an Activity context.
                Intent intent = new Intent(mContext, PersonalChatActivity.class);
                intent.putExtra("recipient_id",model.getUserId());
                intent.putExtra("recipient_name",model.getName());
                intent.putExtra("profil_pic",model.getUrl());
                intent.putExtra("fromContact",true);
                intent.putExtra("chatListID","");
                mContext.startActivity(intent);
                ((Activity)mContext).finish();
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Appends rather than replaces, so calling it twice puts every contact into the backup twice,
     * and into later filter results as well.
     */
    public void copyContent(List<ContactForListModel> list){
        for(int i = 0; i < list.size(); i++){
            listTemp.add(list.get(i));
        }
    }

    public void filter(String query ) {
        list.clear();
        // An empty query restores everything from listTemp, so if copyContent was never called the
        // list ends up empty. Otherwise the match is a case-insensitive substring test on the
        // name; "di" keeps both "Andi" and "DIAN".
        if(query.isEmpty()){
            list.addAll(listTemp);
        }else{
            query = query.toLowerCase();
            for(ContactForListModel contact: listTemp){
                if(contact.getName().toLowerCase().contains(query)){
                    list.add(contact);
                }
            }
        }
        // Every row is redrawn because the list contents were replaced wholesale.
        notifyDataSetChanged();
    }

}
