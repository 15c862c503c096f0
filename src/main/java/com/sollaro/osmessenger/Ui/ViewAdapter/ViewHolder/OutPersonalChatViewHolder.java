/*
 * Caches the views of an outgoing personal text message: the same message, time, forward and reply
 * views as the incoming holder, plus the chat_mark image. The chat_reply_text view is exposed here
 * as getReplyMessage, while the incoming holders call it getReplyText.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;

/**
 * Holds the views of one item_chat_bubble_out row.
 */
public class OutPersonalChatViewHolder extends RecyclerView.ViewHolder {
    private final TextView message;
    private final TextView dateTime;
    private final TextView forwardName;
    private final LinearLayout replyContainer;
    private final TextView replyMessage;
    private final TextView replyName;
    private final ImageView mark;

    public OutPersonalChatViewHolder(View itemView) {
        super(itemView);
        message = (TextView) itemView.findViewById(R.id.chat_message);
        dateTime = (TextView) itemView.findViewById(R.id.chat_time);
        forwardName = (TextView) itemView.findViewById(R.id.chat_forward);
        replyContainer = (LinearLayout) itemView.findViewById(R.id.chat_reply_container);
        // This is the same chat_reply_text id the incoming holders store as replyText.
        replyMessage = (TextView) itemView.findViewById(R.id.chat_reply_text);
        replyName = (TextView) itemView.findViewById(R.id.chat_reply_name);
        // chat_mark exists only in the outgoing layouts.
        mark = (ImageView) itemView.findViewById(R.id.chat_mark);
    }

    public TextView getMessage() {
        return message;
    }

    public TextView getDateTime() {
        return dateTime;
    }

    public TextView getForwardName() {
        return forwardName;
    }

    public LinearLayout getReplyContainer() {
        return replyContainer;
    }

    public TextView getReplyMessage() {
        return replyMessage;
    }

    public TextView getReplyName() {
        return replyName;
    }

    public ImageView getMark() {
        return mark;
    }
}
