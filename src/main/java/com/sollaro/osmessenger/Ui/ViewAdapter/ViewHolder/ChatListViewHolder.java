/*
 * Caches the views of one chat-list row: the name, the time of the last message, a count, a group
 * icon, the picture, the last message text and the row layout. Its chat_list_ ids differ from
 * every chat-bubble id, so it only fits layouts that use them. The picture is a CircleImageView,
 * so it can be filled from a URL or from a local URI.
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
 * Holds the views of one item_chats_list row.
 */
public class ChatListViewHolder extends RecyclerView.ViewHolder {
    private final TextView name;
    private final TextView lastDateTime;
    private final TextView count;
    /**
     * A plain ImageView kept apart from profilePic, so a row holds both views at once.
     */
    private final ImageView groupIconTitle;
    private final CircleImageView profilePic;
    private final TextView lastMessage;
    private final RelativeLayout item_layout;

    public ChatListViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.chat_list_name);
        lastDateTime = (TextView) itemView.findViewById(R.id.chat_list_date);
        count = (TextView) itemView.findViewById(R.id.chat_list_count);
        groupIconTitle = (ImageView) itemView.findViewById(R.id.chat_list_group_icon);
        // chat_list_profile_pic must be a CircleImageView in the layout, or this cast throws
        // ClassCastException.
        profilePic = (CircleImageView) itemView.findViewById(R.id.chat_list_profile_pic);
        lastMessage = (TextView) itemView.findViewById(R.id.chat_list_last_message);
        // chat_list_layout must be a RelativeLayout, unlike the LinearLayout containers of the
        // bubble rows.
        item_layout = (RelativeLayout) itemView.findViewById(R.id.chat_list_layout);
    }

    public TextView getName() {
        return name;
    }

    public TextView getLastDateTime() {
        return lastDateTime;
    }

    public TextView getCount() {
        return count;
    }

    public ImageView getGroupIconTitle() {
        return groupIconTitle;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public TextView getLastMessage() {
        return lastMessage;
    }

    public RelativeLayout getItem_layout() {
        return item_layout;
    }
}
