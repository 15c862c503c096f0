/*
 * Caches the views of a row in the forward list: the name, a tipe label, a group icon, a picture
 * and the row layout. Every lookup runs once in the constructor, and the getters return the cached
 * views unchanged.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;

/**
 * Holds the views of one item_forward_list row.
 */
public class ForwardViewHolder extends RecyclerView.ViewHolder {
    private final TextView name;
    private final TextView tipe;
    private final ImageView groupIcon;
    private final CircleImageView profilePic;
    private final RelativeLayout relativeLayout;

    public ForwardViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.forward_name);
        tipe = (TextView) itemView.findViewById(R.id.forward_tipe);
        groupIcon = (ImageView) itemView.findViewById(R.id.forward_group_icon);
        // forward_profile_pic must be a CircleImageView, so it can be filled from a URL or from a
        // local URI.
        profilePic = (CircleImageView) itemView.findViewById(R.id.forward_profile_pic);
        // forward_layout must be a RelativeLayout in item_forward_list.
        relativeLayout = (RelativeLayout) itemView.findViewById(R.id.forward_layout);
    }

    public TextView getName() {
        return name;
    }

    public TextView getTipe() {
        return tipe;
    }

    public ImageView getGroupIcon() {
        return groupIcon;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }
}
