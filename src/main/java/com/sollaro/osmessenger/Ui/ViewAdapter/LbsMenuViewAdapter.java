/*
 * Shows settings-style entries as rows of the item_cgi layout, each with a menu name and its
 * status text. It only displays: no clicks are handled, and the list is read as given, so the
 * caller must notify after changing it.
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

public class LbsMenuViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    List<SettingModel> list;

    public LbsMenuViewAdapter(Context context, List<SettingModel> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cgi,parent,false);
        SettingMenuViewHolder vh = new SettingMenuViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        configureBindViewHolder((SettingMenuViewHolder) holder,position);
    }

    /**
     * There is no null check here, so a null entry in the list throws when its row is bound.
     */
    private void configureBindViewHolder(SettingMenuViewHolder vh, final int position) {
        final SettingModel model = list.get(position);

        vh.getMenuName().setText(model.getName());
        vh.getStatus().setText(model.getStatus());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
