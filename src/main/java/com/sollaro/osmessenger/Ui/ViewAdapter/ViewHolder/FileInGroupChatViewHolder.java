/*
 * Reuses every lookup of the incoming personal file row through the superclass constructor and
 * adds the sender's name and picture. item_chat_group_file_bubble_in must therefore contain all
 * the ids of both holders.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;

/**
 * Holds the views of one item_chat_group_file_bubble_in row: a personal incoming file row with the
 * sender's name and picture.
 */
public class FileInGroupChatViewHolder extends FileInPersonalChatViewHolder {
    private final TextView name;
    private final CircleImageView profilePic;

    public FileInGroupChatViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.chat_sender_name);
        profilePic = (CircleImageView) itemView.findViewById(R.id.chat_sender_pic);
    }

    public TextView getName() {
        return name;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    /**
     * Returns the same chat_forward view as getForwardFromText, under the name that
     * FileOutPersonalChatViewHolder uses.
     */
    public TextView getForwardNameText() {
        return getForwardFromText();
    }
}
