/*
 * Caches the views of an outgoing map row: the same three views as the incoming map row, plus the
 * chat_mark image. Among the chat holders, only the outgoing ones carry that image.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;

/**
 * Holds the views of one item_chat_map_out row.
 */
public class ChatItemMapViewHolder extends RecyclerView.ViewHolder {
    private final TextView date;
    private final TextView forwardFrom;
    private final LinearLayout linearLayout;
    private final ImageView mark;

    public ChatItemMapViewHolder(View itemView) {
        super(itemView);
        date = (TextView) itemView.findViewById(R.id.chat_time);
        forwardFrom = (TextView) itemView.findViewById(R.id.chat_forward);
        linearLayout = (LinearLayout) itemView.findViewById(R.id.map_layout);
        // Only the ImageView is held here; what it shows is set by whoever binds the row.
        mark = (ImageView) itemView.findViewById(R.id.chat_mark);
    }

    public TextView getDate() {
        return date;
    }

    public TextView getForwardFrom() {
        return forwardFrom;
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    public ImageView getMark() {
        return mark;
    }
}
