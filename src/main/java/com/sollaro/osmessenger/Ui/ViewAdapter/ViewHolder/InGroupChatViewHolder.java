/*
 * Caches the views of an incoming group text message: the message, the time, the sender's name and
 * picture, the forward label and the reply block with its text and name. The shared parts use the
 * same ids as InPersonalChatViewHolder, so only the sender views differ between the two. Holders
 * are recycled, so binding code must set every view, the reply container included, or the previous
 * message's content stays visible.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;

/**
 * Holds the views of one item_chat_group_bubble_in row.
 */
public class InGroupChatViewHolder extends RecyclerView.ViewHolder {
    private final TextView memberMessage;
    private final TextView memberDateTime;
    private final TextView memberName;
    private final CircleImageView profile_pic;
    private final TextView forwardName;
    private final LinearLayout replyContainer;
    private final TextView replyText;
    private final TextView replyName;

    public InGroupChatViewHolder(View itemView) {
        super(itemView);
        memberMessage = (TextView) itemView.findViewById(R.id.chat_message);
        memberDateTime = (TextView) itemView.findViewById(R.id.chat_time);
        memberName = (TextView) itemView.findViewById(R.id.chat_sender_name);
        // chat_sender_pic must be a CircleImageView, the same id as in the group map and group
        // file rows.
        profile_pic = (CircleImageView) itemView.findViewById(R.id.chat_sender_pic);
        forwardName = (TextView) itemView.findViewById(R.id.chat_forward);
        // The reply container is held apart from the reply text and name views, so it can be
        // reached as one view.
        replyContainer = (LinearLayout) itemView.findViewById(R.id.chat_reply_container);
        replyText = (TextView) itemView.findViewById(R.id.chat_reply_text);
        replyName = (TextView) itemView.findViewById(R.id.chat_reply_name);
    }

    public TextView getMemberMessage() {
        return memberMessage;
    }

    public TextView getMemberDateTime() {
        return memberDateTime;
    }

    public TextView getMemberName() {
        return memberName;
    }

    public CircleImageView getProfile_pic() {
        return profile_pic;
    }

    public TextView getForwardName() {
        return forwardName;
    }

    public LinearLayout getReplyContainer() {
        return replyContainer;
    }

    public TextView getReplyText() {
        return replyText;
    }

    public TextView getReplyName() {
        return replyName;
    }
}
