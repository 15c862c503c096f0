/*
 * Lists active sessions in a RecyclerView, one item_active_sessions row per ActiveSessionModel.
 * onCreateViewHolder inflates the row and wraps it in an ActiveSessionViewHolder. onBindViewHolder
 * hands that holder to configureBindViewHolder, which copies the device name, date, IP and app
 * version into its views. The list is held by reference, so callers that change it must notify the
 * adapter themselves.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Models.ActiveSessionModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.ActiveSessionViewHolder;

import java.util.List;

public class ActiveSessionViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ActiveSessionModel> list;
    private Context context;

    public ActiveSessionViewAdapter(Context context, List<ActiveSessionModel> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_active_sessions, parent, false);
        return new ActiveSessionViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only ActiveSessionViewHolder
        // instances.
        configureBindViewHolder((ActiveSessionViewHolder) holder, position);
    }


    private void configureBindViewHolder(final ActiveSessionViewHolder viewHolder, int pos) {
        final ActiveSessionModel model = list.get(pos);

        viewHolder.getDeviceName().setText(model.getDeviceName());
        viewHolder.getDate().setText(model.getDate());
        viewHolder.getIp().setText(model.getIp());
        viewHolder.getVersion().setText(model.getAppVersion());
        viewHolder.getItemLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's current size, so it reflects changes the caller made.
        return list.size();
    }

}
