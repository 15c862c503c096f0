/*
 * Reads the coordinates and label from the launching intent and shows them. A button then builds a
 * geo: URI that both centres the map and places a labelled pin.
 */
package com.sollaro.osmessenger.Activities.ViewMap;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;


/**
 * A location shared in a personal chat (extras "lat", "lng" as doubles and "map_text"): shows the text
 * and the coordinates, and opens them in a map app through a geo: intent.
 */
public class ViewMapPersonalActivity extends CustomBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_map);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.files_map_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Missing coordinates default to 0, so the screen shows "0.0, 0.0" and the map opens at
        // that point.
        final double lat = getIntent().getDoubleExtra("lat", 0);
        final double lng = getIntent().getDoubleExtra("lng", 0);
        // A null label becomes empty, so neither the text view nor the URI receives null.
        final String text = getIntent().getStringExtra("map_text") == null ? "" : getIntent().getStringExtra("map_text");
        ((TextView) findViewById(R.id.view_map_text)).setText(text);
        ((TextView) findViewById(R.id.view_map_coordinates)).setText(lat + ", " + lng);
        findViewById(R.id.view_map_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For lat 1.5, lng 2.25 and text "Bus stop" this builds
                // geo:1.5,2.25?q=1.5,2.25(Bus%20stop); Uri.encode escapes spaces and parentheses
                // that would break the label.
                Uri geo = Uri.parse("geo:" + lat + "," + lng + "?q=" + lat + "," + lng + "(" + Uri.encode(text) + ")");
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, geo));
                } catch (ActivityNotFoundException e) {
                    // Shown when no installed app handles the geo: URI, in place of an uncaught
                    // exception.
                    Toast.makeText(ViewMapPersonalActivity.this, R.string.files_map_no_app, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
