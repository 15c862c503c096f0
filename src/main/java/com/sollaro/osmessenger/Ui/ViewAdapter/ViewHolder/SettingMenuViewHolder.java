/*
 * Caches the two text views of a settings row, which SettingMenuViewAdapter fills with a
 * SettingModel's name and status on every bind.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.R;

/**
 * Holds the views of one item_cgi row.
 */
public class SettingMenuViewHolder extends RecyclerView.ViewHolder {
    private final TextView menuName;
    private final TextView status;

    public SettingMenuViewHolder(View itemView) {
        super(itemView);
        menuName = (TextView) itemView.findViewById(R.id.menu_name);
        status = (TextView) itemView.findViewById(R.id.menu_status);
    }

    public TextView getMenuName() {
        return menuName;
    }

    public TextView getStatus() {
        return status;
    }
}
