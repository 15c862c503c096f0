/*
 * Builds one list row per Flower, showing its full name, NIK, family-relation status and photo.
 * Each getView call inflates a new row and ignores convertView, so rows are never reused. A Base64
 * photo is decoded in place; a record with a null photo gets a fixed placeholder image that
 * Picasso loads over the network.
 */
package com.sollaro.osmessenger.Activities.Ktp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.osmessenger.Activities.Ktp.model.Flower;
import com.sollaro.osmessenger.R;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.util.List;

public class adapter extends ArrayAdapter<Flower> {

    private Context context;
    /**
     * The same list is passed to the ArrayAdapter base, so the positions given to getView index
     * into it directly.
     */
    private List<Flower> flowerList;


    public adapter(Context context,int resourceId, List<Flower> objects)
    {
        super(context,resourceId,objects);
        this.context = context;
        this.flowerList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_file, parent, false);

        Flower fc = flowerList.get(position);

        TextView name = itemView.findViewById(R.id.name);
        name.setText(fc.getNAMA_LGKP());
        // Sets a fixed width of 1000 pixels, whatever the parent's size.
        name.setWidth(1000);

        TextView info = itemView.findViewById(R.id.info);
        info.setText(fc.getNIK());

        TextView sthub = itemView.findViewById(R.id.sthub);
        sthub.setText(fc.getSTAT_HBKEL());

        ImageView flowerImage = itemView.findViewById(R.id.img);
        // Picasso fetches the placeholder asynchronously and fills the view once it arrives.
        if(fc.getFOTO() == null) {
            String url = "http://chittagongit.com/images/user-icon-vector/user-icon-vector-3.jpg";
            Picasso.with(getContext())
                    .load(url)
                    .into(flowerImage);
        }
        else {
            byte[] decoded = Base64.decode(fc.getFOTO(), Base64.NO_WRAP);
            // decodeStream returns null for bytes that are not an image, which leaves the view
            // blank.
            flowerImage.setImageBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(decoded)));
        }
        return itemView;
    }
}
