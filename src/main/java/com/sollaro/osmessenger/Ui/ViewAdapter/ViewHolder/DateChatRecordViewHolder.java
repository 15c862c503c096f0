/*
 * Holds the single text view of a date row in a chat; it is found once by id, so rebinding only
 * sets text.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;

/**
 * Holds the views of one item_chat_date row.
 */
public class DateChatRecordViewHolder extends RecyclerView.ViewHolder {
    private final TextView dateChatRecord;

    public DateChatRecordViewHolder(View itemView) {
        super(itemView);
        dateChatRecord = (TextView) itemView.findViewById(R.id.date_chat_record);
    }

    public TextView getDateChatRecord() {
        return dateChatRecord;
    }
}
