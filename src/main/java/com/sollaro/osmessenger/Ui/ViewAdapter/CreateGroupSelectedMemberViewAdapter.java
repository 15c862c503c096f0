/*
 * Shows the people picked for a new group as rows of the contact-list layout, each with a name, an
 * optional email line and a profile picture loaded by URL. The adapter reads the very list it was
 * given, so changes the caller makes show up after a notify call. setHidden switches off the email
 * line for every row bound after it is called.
 */
package com.sollaro.osmessenger.Ui.ViewAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.ImageLoader;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.Models.CreateGroupSelectedMemberModel;
import com.sollaro.osmessenger.Networks.Url;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.ViewHolder.SelectMemberGroupViewHolder;

import java.util.List;

public class CreateGroupSelectedMemberViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CreateGroupSelectedMemberModel> list;
    Context context;
    /**
     * Read on every bind. Once setHidden clears it, nothing here turns it back on.
     */
    boolean showEmail = true;
    ImageLoader imageLoader;

    public CreateGroupSelectedMemberViewAdapter(Context context, List<CreateGroupSelectedMemberModel> model) {
        this.context = context;
        this.list = model;
        // One shared loader from the application object serves every picture request of this
        // adapter.
        this.imageLoader = AppController.getInstance().getImageLoader();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact_list, parent, false);
        SelectMemberGroupViewHolder vh = new SelectMemberGroupViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        configureViewHolderContact((SelectMemberGroupViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setHidden() {
        showEmail = false;
    }

    private void configureViewHolderContact(SelectMemberGroupViewHolder vh, int pos) {
        CreateGroupSelectedMemberModel model = list.get(pos);
        // A null entry is skipped, so a recycled holder keeps whatever it showed before.
        if (model != null) {
            vh.getName().setText(model.getName());
            // Visibility is set in both branches because holders are recycled and must not keep
            // the state of an earlier row.
            if(showEmail) {
                vh.getEmail().setVisibility(View.VISIBLE);
                vh.getEmail().setText(model.getEmail());
            }else{
                vh.getEmail().setVisibility(View.GONE);
            }
            // The picture URL is the personal-picture base with the member id appended, so id 42
            // gives the base followed by "42".
            vh.getProfile().setImageUrl(Url.urlGetPersonalPicProfile+model.getId(),imageLoader);
        }
    }


}
