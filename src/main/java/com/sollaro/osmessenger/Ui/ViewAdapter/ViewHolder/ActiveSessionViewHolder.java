/*
 * Looks up the five child views of a session row once, when the holder is created. Binding a
 * recycled row then only touches these cached references and never searches the view tree again.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;

/**
 * Holds the views of one item_active_sessions row.
 */
public class ActiveSessionViewHolder extends RecyclerView.ViewHolder {
    private final TextView deviceName;
    private final TextView date;
    private final TextView ip;
    private final TextView version;
    private final LinearLayout itemLayout;

    public ActiveSessionViewHolder(View itemView) {
        super(itemView);
        // A missing id gives null here, and the failure only shows when the getter's result is
        // used; a wrong view type fails at once with ClassCastException.
        deviceName = (TextView) itemView.findViewById(R.id.session_device_name);
        date = (TextView) itemView.findViewById(R.id.session_date);
        ip = (TextView) itemView.findViewById(R.id.session_ip);
        version = (TextView) itemView.findViewById(R.id.session_version);
        // The row's container itself, separate from the four text views inside the row.
        itemLayout = (LinearLayout) itemView.findViewById(R.id.session_item_layout);
    }

    public TextView getDeviceName() {
        return deviceName;
    }

    public TextView getDate() {
        return date;
    }

    public TextView getIp() {
        return ip;
    }

    public TextView getVersion() {
        return version;
    }

    public LinearLayout getItemLayout() {
        return itemLayout;
    }
}
