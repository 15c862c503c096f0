package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.CircleImageView;

/**
 * Holds the views of one item_chat_group_file_bubble_in row.
 */
public class FileInGroupChatViewHolder extends RecyclerView.ViewHolder {
    private final TextView filename;
    private final TextView time;
    private final TextView name;
    private final CircleImageView profilePic;
    private final TextView forwardNameText;
    private final ImageView menu_popup;
    private final ImageView icon;
    private final ProgressBar progressBar;
    private final LinearLayout itemLayout;

    public FileInGroupChatViewHolder(View itemView) {
        super(itemView);
        filename = (TextView) itemView.findViewById(R.id.file_name);
        time = (TextView) itemView.findViewById(R.id.chat_time);
        name = (TextView) itemView.findViewById(R.id.chat_sender_name);
        profilePic = (CircleImageView) itemView.findViewById(R.id.chat_sender_pic);
        forwardNameText = (TextView) itemView.findViewById(R.id.chat_forward);
        menu_popup = (ImageView) itemView.findViewById(R.id.file_menu_popup);
        icon = (ImageView) itemView.findViewById(R.id.file_icon);
        progressBar = (ProgressBar) itemView.findViewById(R.id.file_progress);
        itemLayout = (LinearLayout) itemView.findViewById(R.id.file_layout);
    }

    public TextView getFilename() {
        return filename;
    }

    public TextView getTime() {
        return time;
    }

    public TextView getName() {
        return name;
    }

    public CircleImageView getProfilePic() {
        return profilePic;
    }

    public TextView getForwardNameText() {
        return forwardNameText;
    }

    public ImageView getMenu_popup() {
        return menu_popup;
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
}
