/*
 * Lets the user pick several chats as recipients, with name filtering as in the forward list and a
 * highlighted background on chosen rows. Selection is stored twice: as the isSelected flag on
 * models in listTmp, the full list, and in listSelectedValue, which getSelectedContact returns and
 * getSelectedCount counts. selectView keeps the two in step by matching recipient ids, so a chat
 * stays selected when the filter changes which list is shown. Both selection calls take positions
 * in the currently shown list.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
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
import java.util.Iterator;
import java.util.List;

public class ScheduleRecipientsViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Context context;
    List<ChatListModel> list;
    private ValueFilter valueFilter;

    /**
     * Chosen chats in the order they were picked. It holds the model objects themselves, so the
     * caller sees later changes to them.
     */
    private List<ChatListModel> listSelectedValue;
    private List<ChatListModel> listTmp;
    private ImageLoader imageLoader;

    public ScheduleRecipientsViewAdapter(Context context, List<ChatListModel> list) {
        this.context = context;
        this.list = list;
        this.listTmp = list;
        listSelectedValue = new ArrayList<>();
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
        ChatListModel model = list.get(position);

        if(model != null){
            DateChatFormater dateParsing = new DateChatFormater(model.getDateTime());
            vh.getName().setText(model.getName());
            if(model.getDateTime().equals("2020-01-01 00:00:00")){
                vh.getTipe().setText("");
            }else{
                vh.getTipe().setText("Last chat was "+dateParsing.getTanggalChatlist());
            }

            if(model.getIsGroup().equals("0")){
                vh.getGroupIcon().setVisibility(View.GONE);
                vh.getProfilePic().setImageUrl(Url.urlGetPersonalPicProfile + model.getRecipent_id(),imageLoader);
            }else{
                vh.getGroupIcon().setVisibility(View.VISIBLE);
                vh.getProfilePic().setImageUrl(Url.urlGetGroupPicProfile + model.getRecipent_id(),imageLoader);
            }

            // Recycled holders always get a background set: the fixed highlight colour when
            // selected, transparent otherwise.
            vh.itemView.setBackgroundColor(model.isSelected() ? 0x9934B5E4 : Color.TRANSPARENT);

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Flips the row's current flag, so a selected row is removed and an unselected one added.
     * Going through this keeps listSelectedValue from holding the same chat twice.
     */
    public void toggleSelection(int position) {
        selectView(position, !list.get(position).isSelected());
    }

    /**
     * Flags are cleared across the full list, not just the filtered rows, so selections hidden by
     * a filter are dropped too.
     */
    public void removeSelection() {
        listSelectedValue.clear();
        for(ChatListModel model: listTmp){
            if(model.isSelected()){
                model.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public List<ChatListModel> getSelectedContact(){
        return listSelectedValue;
    }

    /**
     * Selecting adds the shown model and flags every model in listTmp that has the same recipient
     * id. For example, filtering down to one row and selecting position 0 flags that chat in the
     * full list. Deselecting removes every entry with that id from the selection list, using the
     * iterator so removal during iteration is allowed, then clears the matching flags.
     */
    public void selectView(int position, boolean value) {
        if (value) {
            ChatListModel model = list.get(position);
            listSelectedValue.add(model);
            for(ChatListModel updateModel : listTmp){
                if(updateModel.getRecipent_id().equals(model.getRecipent_id())){
                    updateModel.setSelected(true);
                }
            }

            Log.e("selectView","put :"+String.valueOf(listSelectedValue.size()));
        } else {
            for (Iterator<ChatListModel> iterator = listSelectedValue.iterator(); iterator.hasNext();) {
                ChatListModel model = iterator.next();
                if (model.getRecipent_id().equals(list.get(position).getRecipent_id())) {
                    iterator.remove();
                }
            }

            for(ChatListModel updateModel : listTmp){
                if(updateModel.getRecipent_id().equals(list.get(position).getRecipent_id())){
                    updateModel.setSelected(false);
                }
            }
            Log.e("selectView","delete :"+String.valueOf(listSelectedValue.size()));
        }
        // The whole list is redrawn, since the changed flag may belong to any row.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return listSelectedValue.size();
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {
            valueFilter = new ValueFilter();
        }

        return valueFilter;
    }

    private class ValueFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // The same case-insensitive name match as in the forward list. An empty query shows
            // listTmp itself.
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
            // Swapping the shown list leaves the selection untouched, because the flags live on
            // the shared model objects.
            list = (List<ChatListModel>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
