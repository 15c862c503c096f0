/*
 * Caches the views of an outgoing file row: the same ids as the incoming file row under different
 * getter names (getFileName, getForwardNameText, getPopUpMenu), plus the chat_mark image. It does
 * not extend FileInPersonalChatViewHolder, so code that handles both kinds of row must cast to
 * each class and call its own getters. All the lookups happen once, in the constructor.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;

/**
 * Holds the views of one item_chat_file_bubble_out row.
 */
public class FileOutPersonalChatViewHolder extends RecyclerView.ViewHolder {
    private final TextView fileName;
    private final TextView time;
    private final TextView forwardNameText;
    private final ImageView popUpMenu;
    private final ImageView icon;
    private final ProgressBar progressBar;
    private final LinearLayout itemLayout;
    private final ImageView mark;

    public FileOutPersonalChatViewHolder(View itemView) {
        super(itemView);
        fileName = (TextView) itemView.findViewById(R.id.file_name);
        time = (TextView) itemView.findViewById(R.id.chat_time);
        // This is the same chat_forward id the incoming holders use; FileInGroupChatViewHolder
        // exposes that view under this same getter name.
        forwardNameText = (TextView) itemView.findViewById(R.id.chat_forward);
        popUpMenu = (ImageView) itemView.findViewById(R.id.file_menu_popup);
        icon = (ImageView) itemView.findViewById(R.id.file_icon);
        progressBar = (ProgressBar) itemView.findViewById(R.id.file_progress);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.file_layout);
        // chat_mark exists only in outgoing rows; the incoming file holders have no such field.
        mark = (ImageView) itemView.findViewById(R.id.chat_mark);
    }

    public TextView getFileName() {
        return fileName;
    }

    public TextView getTime() {
        return time;
    }

    public TextView getForwardNameText() {
        return forwardNameText;
    }

    public ImageView getPopUpMenu() {
        return popUpMenu;
    }

    public ImageView getIcon() {
        return icon;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public LinearLayout getItemLayout() {
        return itemLayout;
    }

    public ImageView getMark() {
        return mark;
    }
}
