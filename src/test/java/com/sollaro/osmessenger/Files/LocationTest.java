/*
 * Stores a location message in a personal chat and clicks its map row. It then follows the started
 * intent into ViewMapPersonalActivity, checking the shown label and coordinates and the geo intent
 * the open button starts. storeRow, openChat and rowView come from FilesBase, and the label is
 * stored encrypted as a real message would be.
 */
package com.sollaro.osmessenger.Files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.Activities.ViewMap.ViewMapPersonalActivity;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.AESHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A shared location in a chat: the map row opens the map screen, which hands the place to a map app. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest extends FilesBase {

    @Test
    public void mapRowOpensTheLocationInAMapApp() throws Exception {
        // Same key and IV halves as in the forward test but in the opposite order, BUDI's prefix
        // first for the key and ANDI's first for the IV.
        String key = BUDI.substring(0, 8) + ANDI.substring(0, 8), iv = ANDI.substring(0, 8) + BUDI.substring(0, 8);
        storeRow("500000000000000099", new AESHelper(key, iv).encryptAES("Kantor Pusat"), false, 0, "", "-6.2", "106.816666");
        PersonalChatActivity chat = openChat();
        rowView(chat.<RecyclerView>findViewById(R.id.personal_chat_recyclerview), R.id.map_layout).performClick();
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(ViewMapPersonalActivity.class.getName(), started.getComponent().getClassName());

        // Building from the captured intent gives the map screen exactly the extras the chat row
        // put in.
        ViewMapPersonalActivity map = Robolectric.buildActivity(ViewMapPersonalActivity.class, started).setup().get();
        assertEquals("Kantor Pusat", ((TextView) map.findViewById(R.id.view_map_text)).getText().toString());
        assertEquals("-6.2, 106.816666", ((TextView) map.findViewById(R.id.view_map_coordinates)).getText().toString());
        map.findViewById(R.id.view_map_open).performClick();
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, geo.getAction());
        // The label's space is percent-encoded in the q part, and "-6.2,106.816666" appears both
        // after geo: and inside q.
        assertEquals("geo:-6.2,106.816666?q=-6.2,106.816666(Kantor%20Pusat)", geo.getDataString());
    }
}
