/*
 * Shows SettingModel entries as item_cgi rows, each with a name and a status. Rows are inflated
 * into SettingMenuViewHolder instances and filled by configureBindViewHolder from the list, which
 * the adapter holds by reference.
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

public class CgiMenuViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<SettingModel> list;
    Context context;



    public CgiMenuViewAdapter(Context context, List<SettingModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cgi, parent, false);
            return new SettingMenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast is valid because onCreateViewHolder only ever returns
            // SettingMenuViewHolder.
            configureBindViewHolder((SettingMenuViewHolder) holder, position);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private void configureBindViewHolder(final SettingMenuViewHolder viewHolder, int pos) {
        final SettingModel model =list.get(pos);

        // Both text fields are set on every bind, so a recycled row never shows a previous entry's
        // values.
        viewHolder.getMenuName().setText(model.getName());
        viewHolder.getStatus().setText(model.getStatus());
    }
}
