/*
 * Caches the name, email and picture views of a contact row for SelectMemberGroupViewAdapter,
 * which sets all three on every bind. Its CircleImageView setImageUrl clears any local default, so
 * a recycled row shows only the newly loaded picture.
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
public class SelectMemberGroupViewHolder extends RecyclerView.ViewHolder {
    private final TextView name;
    private final TextView email;
    private final CircleImageView profile;

    public SelectMemberGroupViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.contact_profile_name);
        email = (TextView) itemView.findViewById(R.id.contact_profile_email);
        // contact_profile_pic must be a CircleImageView in item_contact_list.
        profile = (CircleImageView) itemView.findViewById(R.id.contact_profile_pic);
    }

    public TextView getName() {
        return name;
    }

    public TextView getEmail() {
        return email;
    }

    public CircleImageView getProfile() {
        return profile;
    }
}
