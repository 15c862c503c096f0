/*
 * Lists chats, personal or group, that a message can be forwarded to, showing the name, the
 * last-chat time and a profile or group picture, and supports filtering by name. Two references
 * are kept: list is what the RecyclerView shows and listTmp is the full set the filter searches.
 * Both start as the same list. The filter replaces list with a new filtered list, or with listTmp
 * again for an empty query, then refreshes the view. getList returns whatever is currently shown,
 * so positions taken from it match the visible rows.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.ChatListModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.ForwardViewHolder;
import com.sollaro.osmessenger.Utilities.DateChatFormater;

import java.util.ArrayList;
import java.util.List;

public class ForwardViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Context context;
    List<ChatListModel> list;
    private ValueFilter valueFilter;
    /**
     * Full source for filtering. It is never reassigned, so every filter searches the starting
     * list rather than the last result.
     */
    private List<ChatListModel> listTmp;
    private ImageLoader imageLoader;

    public ForwardViewAdapter(Context context, List<ChatListModel> list) {
        this.context = context;
        this.list = list;
        this.listTmp = list;
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_forward_list, parent, false);
        ForwardViewHolder vh = new ForwardViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        configureBindViewHolder((ForwardViewHolder) holder, position);
    }

    private void configureBindViewHolder(ForwardViewHolder vh, final int position) {
        final ChatListModel model = list.get(position);

        if(model != null){
            // The formatter is built before the date check, so it also runs for the date string
            // that ends up shown as blank.
            DateChatFormater dateParsing = new DateChatFormater(model.getDateTime());
            vh.getName().setText(model.getName());
            // When the stored date equals this exact string the subtitle is left empty. Any other
            // value is formatted as "Last chat was ...".
            if(model.getDateTime().equals("2020-01-01 00:00:00")){
                vh.getTipe().setText("");
            }else{
                vh.getTipe().setText("Last chat was "+dateParsing.getTanggalChatlist());
            }

            // An isGroup of "0" hides the group badge and uses the personal-picture URL. Any other
            // value shows the badge and uses the group-picture URL with the same recipient id.
            if(model.getIsGroup().equals("0")){
                vh.getGroupIcon().setVisibility(View.GONE);
                vh.getProfilePic().setImageUrl(Url.urlGetPersonalPicProfile + model.getRecipent_id(),imageLoader);
            }else{
                vh.getGroupIcon().setVisibility(View.VISIBLE);
                vh.getProfilePic().setImageUrl(Url.urlGetGroupPicProfile + model.getRecipent_id(),imageLoader);
            }

            vh.getRelativeLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChatListModel model = list.get(position);

                }
            });

        }
    }

    public List<ChatListModel> getList(){
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created on first use and then reused, so repeated queries share one
        // instance.
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test on the name. The query "an" keeps both
            // "Andi" and "Susan".
            if (constraint != null && constraint.length() > 0) {
                List<ChatListModel> filterList = new ArrayList<>();
                for (int i = 0; i < listTmp.size(); i++) {
                    if ((listTmp.get(i).getName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())) {
                        filterList.add(listTmp.get(i));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                results.count = listTmp.size();
                results.values = listTmp;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread; it swaps the shown list and redraws every row.
            list = (List<ChatListModel>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
