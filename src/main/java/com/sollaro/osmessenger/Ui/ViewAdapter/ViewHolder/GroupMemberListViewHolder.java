/*
 * Caches the views of a group member row. The view returned by getLastSeen has the id
 * contact_profile_email, the same view that SelectMemberGroupViewHolder returns from getEmail, so
 * both holders fit one contact layout.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;

/**
 * Holds the views of one item_contact_list row.
 */
public class GroupMemberListViewHolder extends RecyclerView.ViewHolder {
    private final TextView icon_admin;
    private final TextView name;
    private final TextView lastSeen;
    private final CircleImageView profile;

    public GroupMemberListViewHolder(View itemView) {
        super(itemView);
        // contact_icon_admin is cast to a TextView, not an ImageView, so the layout must declare
        // it as one.
        icon_admin = (TextView) itemView.findViewById(R.id.contact_icon_admin);
        name = (TextView) itemView.findViewById(R.id.contact_profile_name);
        lastSeen = (TextView) itemView.findViewById(R.id.contact_profile_email);
        profile = (CircleImageView) itemView.findViewById(R.id.contact_profile_pic);
    }

    public TextView getIcon_admin() {
        return icon_admin;
    }

    public TextView getName() {
        return name;
    }

    public TextView getLastSeen() {
        return lastSeen;
    }

    public CircleImageView getProfile() {
        return profile;
    }
}
