/*
 * Lists the members of a group in the contact-list layout, marking admins with an icon and showing
 * a last-seen line and a picture taken from each member's own URL. The logged-in user's details
 * are read once from the session store when the adapter is built. Tapping any member other than
 * that user opens their personal profile.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.sollaro.osmessenger.Activities.ProfilesActivities.PersonalProfileActivity;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.GroupMemberModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.GroupMemberListViewHolder;
import com.sollaro.osmessenger.Utilities.SessionLoginSharedPref;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class GroupMemberListViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    Context mContext;
    List<GroupMemberModel> list;
    private ImageLoader imageLoader;
    SessionLoginSharedPref sessionLoginSharedPref;
    /**
     * A snapshot of session data taken in the constructor, so a later change of login is not seen
     * here. The click handler compares each member against its "user_id" entry.
     */
    HashMap<String, String> dataUser;

    public GroupMemberListViewAdapter(Context mContext, List<GroupMemberModel> list) {
        this.mContext = mContext;
        this.list = list;
        this.imageLoader = AppController.getInstance().getImageLoader();
        sessionLoginSharedPref = new SessionLoginSharedPref(mContext);
        dataUser = sessionLoginSharedPref.getUserDetails();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_list, parent, false);
        GroupMemberListViewHolder vh = new GroupMemberListViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        configureBindViewHolder((GroupMemberListViewHolder) holder, pos);
    }

    private void configureBindViewHolder(GroupMemberListViewHolder vh, final int positions) {
        GroupMemberModel model = list.get(positions);

        if(model != null){
            // Member type "1" gets the admin icon and keeps the name as given. Every other type
            // hides the icon and has its name title-cased by WordUtils.capitalizeFully, so "jOHN
            // doe" becomes "John Doe".
            if(model.getMemberType().equals("1")) {
                vh.getIcon_admin().setVisibility(View.VISIBLE);
                vh.getName().setText(model.getName());
                vh.getLastSeen().setText("Last seen "+model.getLastSeen());
                // Here the picture URL comes straight from the model instead of being built from
                // an id.
                vh.getProfile().setImageUrl(model.getProfilePic(),imageLoader);
            }else{
                vh.getIcon_admin().setVisibility(View.GONE);
                vh.getName().setText(WordUtils.capitalizeFully(model.getName()));
                vh.getLastSeen().setText("Last seen "+model.getLastSeen());
                vh.getProfile().setImageUrl(model.getProfilePic(),imageLoader);
            }

            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GroupMemberModel model = list.get(positions);
                    // A tap on the current user's own row does nothing. Other rows start the
                    // profile screen with the member's id and the unformatted name as extras.
                    if(!model.getAccountId().equals(dataUser.get("user_id"))){
                        Intent intent = new Intent(mContext, PersonalProfileActivity.class);
                        intent.putExtra("target_user_id",model.getAccountId());
                        intent.putExtra("calle_name",model.getName());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
