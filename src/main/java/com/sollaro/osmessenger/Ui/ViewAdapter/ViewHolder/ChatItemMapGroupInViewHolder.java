/*
 * Caches the views of an incoming group-chat map row: the time, the sender's picture and name, the
 * forward label and the map container. It uses the same chat_time, chat_forward and map_layout ids
 * as the personal map rows and adds the two sender views.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;

/**
 * Holds the views of one item_chat_map_group_in row.
 */
public class ChatItemMapGroupInViewHolder extends RecyclerView.ViewHolder {
    private final TextView date;
    private final CircleImageView profilePic;
    private final TextView name;
    private final TextView forwardFrom;
    private final LinearLayout linearLayout;

    public ChatItemMapGroupInViewHolder(View itemView) {
        super(itemView);
        date = (TextView) itemView.findViewById(R.id.chat_time);
        // chat_sender_pic must be a CircleImageView in the layout, or this cast throws when the
        // holder is built.
        profilePic = (CircleImageView) itemView.findViewById(R.id.chat_sender_pic);
        name = (TextView) itemView.findViewById(R.id.chat_sender_name);
        forwardFrom = (TextView) itemView.findViewById(R.id.chat_forward);
        // Only the container is held; this holder has no reference to anything inside it.
        linearLayout = (LinearLayout) itemView.findViewById(R.id.map_layout);
    }

    public TextView getDate() {
        return date;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public TextView getName() {
        return name;
    }

    public TextView getForwardFrom() {
        return forwardFrom;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }
}
