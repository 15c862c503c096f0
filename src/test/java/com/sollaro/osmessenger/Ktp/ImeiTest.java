/*
 * Drives the IMEI lookup screens through the shared test server. A valid IMEI typed on the search
 * screen starts the detail screen, whose rows are read back with rows(). A toolbar search on that
 * detail screen replaces the rows once the server answers. The second test checks two failures: a
 * ten-digit number only raises a toast and shows no dialog, and an unknown IMEI ends in a dialog
 * with the server's message and starts no screen.
 */
package com.sollaro.osmessenger.Ktp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.sollaro.osmessenger.Activities.imei.DetailImei;
import com.sollaro.osmessenger.Activities.imei.SearchImei;
import com.sollaro.osmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** IMEI lookup: SearchImei opens DetailImei with the server's rows; a search there shows the new rows. */
@RunWith(RobolectricTestRunner.class)
public class ImeiTest extends KtpBase {

    @Test
    public void searchOpensDetailRowsAndNewSearchThereShowsNewRows() throws Exception {
        login("andi", "andi123");
        SearchImei search = open(SearchImei.class, "TITLE_ACTIVITY", "IMEI");
        ((EditText) search.findViewById(R.id.input_imei)).setText("356938035643809");
        search.findViewById(R.id.btn_submit).performClick();
        // The submit is answered asynchronously, so the looper runs until a start is recorded.
        // peek leaves the intent in place for the get on the next line.
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailImei.class.getName(), next.getComponent().getClassName());

        // The recorded intent is replayed into a real detail activity, so the extras it carries
        // are what fill its list.
        DetailImei detail = Robolectric.buildActivity(DetailImei.class, next).setup().get();
        assertEquals("IMEI Information SEARCH", detail.getTitle().toString());
        List<String> rows = rows(detail.findViewById(R.id.imei_hasil));
        // Six rows come from the server's record for this IMEI, and index 3 pins the order the
        // screen keeps.
        assertEquals(6, rows.size());
        assertEquals("Samsung / BRAND", rows.get(0));
        assertEquals("Telkomsel / OPERATOR", rows.get(3));

        search(detail, "866272041234560");
        // The old rows stay on screen until the answer arrives, so the wait keys on the first row
        // changing rather than on the count.
        waitFor(() -> rows(detail.findViewById(R.id.imei_hasil)).get(0).equals("Xiaomi / BRAND"));
        assertEquals("Redmi Note 10 / MODEL", rows(detail.findViewById(R.id.imei_hasil)).get(1));
    }

    @Test
    public void shortImeiIsRefusedAndUnknownImeiShowsServerMessage() throws Exception {
        login("andi", "andi123");
        SearchImei screen = open(SearchImei.class, "TITLE_ACTIVITY", "IMEI");
        search(screen, "3569380356");
        // The length check runs before any request: the toast is there at once and no dialog has
        // been shown.
        assertEquals("Imei Tidak Valid", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        search(screen, "123456789012345");
        // The wait is on the dialog's message text, which only the server's answer sets.
        waitFor(() -> {
            TextView m = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            return m != null && m.getText().toString().equals("IMEI 123456789012345 not found");
        });
        // A failed lookup must not start the detail screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
