/*
 * Caches the views of an incoming personal text message: the text, the time, the forward label and
 * the reply block. It has no sender name or picture, unlike InGroupChatViewHolder, and no mark,
 * unlike OutPersonalChatViewHolder.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;

/**
 * Holds the views of one item_chat_bubble_in row.
 */
public class InPersonalChatViewHolder extends RecyclerView.ViewHolder {
    private final TextView messagePersonalIn;
    private final TextView dateTimePersonalIn;
    private final TextView forwardNamePersonalIn;
    private final LinearLayout replyContainer;
    private final TextView replyText;
    private final TextView replyName;

    public InPersonalChatViewHolder(View itemView) {
        super(itemView);
        // chat_message, chat_time, chat_forward and the chat_reply ids are shared with the group
        // and outgoing bubble layouts.
        messagePersonalIn = (TextView) itemView.findViewById(R.id.chat_message);
        dateTimePersonalIn = (TextView) itemView.findViewById(R.id.chat_time);
        forwardNamePersonalIn = (TextView) itemView.findViewById(R.id.chat_forward);
        // Recycled rows keep this container's last state until the binding code sets it again.
        replyContainer = (LinearLayout) itemView.findViewById(R.id.chat_reply_container);
        replyText = (TextView) itemView.findViewById(R.id.chat_reply_text);
        replyName = (TextView) itemView.findViewById(R.id.chat_reply_name);
    }

    public TextView getMessagePersonalIn() {
        return messagePersonalIn;
    }

    public TextView getDateTimePersonalIn() {
        return dateTimePersonalIn;
    }

    public TextView getForwardNamePersonalIn() {
        return forwardNamePersonalIn;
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
