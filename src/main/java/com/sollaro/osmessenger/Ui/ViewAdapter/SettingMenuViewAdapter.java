/*
 * Binds SettingModel entries to RecyclerView rows through SettingMenuViewHolder, and the row count
 * follows the size of the list the caller passed in.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Models.SettingModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.SettingMenuViewHolder;

import java.util.List;

/**
 * The rows of the settings menus: one item_cgi row per SettingModel with its name and status.
 */
public class SettingMenuViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Shared with the caller and not copied; the caller must notify the adapter after changing it.
     */
    List<SettingModel> list;

    public SettingMenuViewAdapter(Context context, List<SettingModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cgi, parent, false);
        return new SettingMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SettingMenuViewHolder vh = (SettingMenuViewHolder) holder;
        // The holder is rebound on recycling, so both fields are set on every call.
        SettingModel model = list.get(position);
        vh.getMenuName().setText(model.getName());
        vh.getStatus().setText(model.getStatus());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
