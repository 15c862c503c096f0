/*
 * Backs a contact picker: each row shows a name, an email and a round picture fetched by user id,
 * and it is tinted while that contact is selected. list holds what is on screen and is swapped by
 * the filter, while listTmp keeps the full list that every search runs against. Callers toggle
 * rows by visible position and read the result back through getSelectedContact or
 * getSelectedCount.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.ContactForListModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.SelectMemberGroupViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Contacts that can be multi-selected as group members, filtered by name. Positions are indexes
 * into the visible (possibly filtered) list; the selection is kept by user id in listSelectedValue
 * and lasts across searches.
 */
public class SelectMemberGroupViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    Context context;
    /**
     * The rows on screen; it starts as the caller's list and is replaced in publishResults after
     * each search.
     */
    List<ContactForListModel> list;
    private List<ContactForListModel> listTmp;
    /**
     * toggleSelection adds a contact only when no entry with the same user id is already here.
     */
    private List<ContactForListModel> listSelectedValue;
    /**
     * Created on the first getFilter call and reused, so one Filter serves every search.
     */
    private ValueFilter valueFilter;
    private ImageLoader imageLoader;

    public SelectMemberGroupViewAdapter(Context context, List<ContactForListModel> list) {
        this.context = context;
        this.list = list;
        // The same object as the caller's list, so rows the caller adds later are searched too.
        this.listTmp = list;
        listSelectedValue = new ArrayList<>();
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact_list, parent, false);
        return new SelectMemberGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SelectMemberGroupViewHolder vh = (SelectMemberGroupViewHolder) holder;
        ContactForListModel model = list.get(position);
        vh.getName().setText(model.getName());
        vh.getEmail().setText(model.getEmail());
        // CircleImageView's setImageUrl also clears any local default picture left by the row's
        // previous use.
        vh.getProfile().setImageUrl(Url.urlGetPersonalPicProfile + model.getUserId(), imageLoader);
        // The top byte 0x99 is the alpha, so the tint is partly see-through; unselected rows are
        // set to transparent explicitly because a recycled holder keeps its old background.
        vh.itemView.setBackgroundColor(isSelected(model) ? 0x9934B5E4 : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Compares user ids rather than object identity, so a contact still counts as selected when
     * the filtered list holds a different model instance for it.
     */
    private boolean isSelected(ContactForListModel model) {
        for (ContactForListModel selected : listSelectedValue) {
            if (selected.getUserId().equals(model.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * position indexes the visible list, so after a search it refers to the filtered rows. A
     * selected contact loses every entry with its id; otherwise it is added. notifyDataSetChanged
     * rebinds all rows, not just this one.
     */
    public void toggleSelection(int position) {
        ContactForListModel model = list.get(position);
        if (isSelected(model)) {
            // Iterator.remove is used because removing inside a for-each loop would throw
            // ConcurrentModificationException.
            for (Iterator<ContactForListModel> iterator = listSelectedValue.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getUserId().equals(model.getUserId())) {
                    iterator.remove();
                }
            }
        } else {
            listSelectedValue.add(model);
        }
        notifyDataSetChanged();
    }

    public void removeSelection() {
        listSelectedValue.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so later toggles or removeSelection change what the
     * caller holds.
     */
    public List<ContactForListModel> getSelectedContact() {
        return listSelectedValue;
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
            // A null or empty search brings back the full list.
            if (constraint != null && constraint.length() > 0) {
                List<ContactForListModel> filterList = new ArrayList<>();
                for (ContactForListModel model : listTmp) {
                    // Case-insensitive substring match on the name: "AN" matches any name that
                    // contains "an", "An" or "AN". The constraint is upper-cased again for every
                    // contact.
                    if (model.getName().toUpperCase().contains(constraint.toString().toUpperCase())) {
                        filterList.add(model);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // Hands back listTmp itself, so after publishResults list and listTmp are once
                // more the same object, as they were after construction.
                results.count = listTmp.size();
                results.values = listTmp;
            }
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs this on the main thread after performFiltering finishes on a worker
            // thread, so list is replaced on the same thread that binds rows.
            list = (List<ContactForListModel>) results.values;
            notifyDataSetChanged();
        }
    }
}
