/*
 * Exercises the advanced KTP search screen. The province, regency and district spinners each fill
 * the next level once a choice is made. A submit with a name lists the matches along with a total
 * dialog and a page spinner, and a tapped row starts the NIK screen with that row's number. Other
 * cases check that a blank choice empties the levels below it, that a toolbar NIK search shows the
 * record in place with the watermark and copy gestures, and that a timed-out lookup is sent once
 * more and then dropped with its dialog. The static helpers choose, count and dialogMessage are
 * shared by these tests.
 */
package com.sollaro.osmessenger.Ktp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.sollaro.osmessenger.Activities.Ktp.KtpAdvance;
import com.sollaro.osmessenger.Activities.Ktp.KtpSearchNik;
import com.sollaro.osmessenger.AppClass.AppController;
import com.sollaro.osmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** KTP advanced search: the region cascade, the matches with their total, a row's detail, the NIK search in place. */
@RunWith(RobolectricTestRunner.class)
public class KtpAdvanceTest extends KtpBase {

    /** Picks the entry as a user does and lets the cascade run. */
    static void choose(KtpAdvance screen, int spinnerId, String item) throws Exception {
        Spinner spinner = screen.findViewById(spinnerId);
        // Every entry is scanned and the last match kept; -1 means the item is not offered, and
        // the assertion then names it.
        int at = -1;
        for (int i = 0; i < spinner.getCount(); i++) if (item.equals(spinner.getItemAtPosition(i).toString())) at = i;
        assertTrue(item + " offered", at >= 0);
        // The selection listener and the request it starts run on the main looper, so idle lets
        // the cascade land before the caller's next choice.
        spinner.setSelection(at);
        idle();
    }

    static int count(KtpAdvance screen, int spinnerId) {
        return ((Spinner) screen.findViewById(spinnerId)).getCount();
    }

    /**
     * Returns null when no dialog has been shown or the latest one has no standard message view;
     * otherwise returns its current text.
     */
    static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void cascadeAndSubmitListMatchesWithTotalAndRowOpensDetail() throws Exception {
        login("andi", "andi123");
        KtpAdvance screen = open(KtpAdvance.class, "TITLE_ACTIVITY", "KTP ADVANCE");
        choose(screen, R.id.input_propinsi, "JAWA BARAT");
        choose(screen, R.id.input_kabupaten, "KOTA BANDUNG");
        choose(screen, R.id.input_kecamatan, "SUKAJADI");
        ((EditText) screen.findViewById(R.id.input_nama)).setText("setiawan");
        screen.findViewById(R.id.btn_submit).performClick();

        ListView list = screen.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() > 0);
        // The list holds ten rows. Each row is a map: titleKey joins the name and birth date, and
        // detailKey holds the NIK.
        assertEquals(10, list.getCount());
        Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(0);
        assertEquals("AGUS SETIAWAN ( 10-01-1980 )", first.get("titleKey"));
        assertEquals("3273021001800004", first.get("detailKey"));
        // The total arrives in a dialog and is read through the standard message view, while the
        // page spinner holds a single entry.
        assertEquals("Total : 1", dialogMessage());
        assertEquals(1, count(screen, R.id.input_pages));
        assertTrue(visible(screen, R.id.ly_atas));

        // Clicking with a null view still reaches the item listener, and the started intent
        // carries the row's detailKey as no_ktp.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(KtpSearchNik.class.getName(), next.getComponent().getClassName());
        assertEquals("3273021001800004", next.getStringExtra("no_ktp"));
    }

    @Test
    public void blankLevelResetsItsChildrenAndNoMatchShowsMessage() throws Exception {
        login("andi", "andi123");
        KtpAdvance screen = open(KtpAdvance.class, "TITLE_ACTIVITY", "KTP ADVANCE");
        choose(screen, R.id.input_propinsi, "DKI JAKARTA");
        choose(screen, R.id.input_kabupaten, "KOTA ADM. JAKARTA PUSAT");
        // More than one entry means districts were loaded beyond the blank first entry.
        assertTrue(count(screen, R.id.input_kecamatan) > 1);

        // Picking the blank regency clears the districts back to their single blank entry.
        choose(screen, R.id.input_kabupaten, "");
        assertEquals(1, count(screen, R.id.input_kecamatan));

        choose(screen, R.id.input_kabupaten, "KOTA ADM. JAKARTA PUSAT");
        // A blank province clears both levels below it, even when a regency is chosen.
        choose(screen, R.id.input_propinsi, "");
        assertEquals(1, count(screen, R.id.input_kabupaten));
        assertEquals(1, count(screen, R.id.input_kecamatan));

        ((EditText) screen.findViewById(R.id.input_nama)).setText("tidak ada");
        screen.findViewById(R.id.btn_submit).performClick();
        // No match is reported only through the dialog, and the list stays empty.
        waitFor(() -> "Data not found".equals(dialogMessage()));
        assertEquals(0, ((ListView) screen.findViewById(android.R.id.list)).getCount());
    }

    @Test
    public void toolbarSearchShowsDetailInPlaceUnderWatermarkAndCopiesKk() throws Exception {
        login("budi", "budi123");
        KtpAdvance screen = open(KtpAdvance.class, "TITLE_ACTIVITY", "KTP ADVANCE");
        // The watermark bar shows for this user, and its text begins with the user's label
        // repeated.
        assertTrue(visible(screen, R.id.ly_watermarking));
        assertTrue(text(screen, R.id.txt_watermarking).startsWith("BUDI-02 BUDI-02 "));

        search(screen, "3171010502900003"); // a record without FOTO
        waitFor(() -> visible(screen, R.id.r_ly));
        // The record shows in r_ly while the advanced-search part stays hidden.
        assertFalse(visible(screen, R.id.r_ly_advance));
        assertEquals("RUDI HARTONO", text(screen, R.id.nama));
        assertEquals("3171010502900003", text(screen, R.id.nik));

        // A long click on the KK row copies the family-card number.
        screen.findViewById(R.id.ly_kk).performLongClick();
        assertEquals("3171010101120003", clipboard());
        // NIK: a hold of more than 1.5 s (wall clock), timed by the screen's own touch listener
        View nik = screen.findViewById(R.id.ly_nik);
        // Holding for 1600 ms clears the 1.5 s threshold by 100 ms. The event times are zero
        // because the listener measures the hold itself.
        nik.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(1600);
        nik.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("3171010502900003", clipboard());
    }

    @Test
    public void timedOutNikLookupIsAskedOnceMoreUnderTheDialog() throws Exception {
        login("andi", "andi123");
        KtpAdvance screen = open(KtpAdvance.class, "TITLE_ACTIVITY", "KTP ADVANCE");
        // This is the app's shared Volley queue. Because the filter always returns false,
        // cancelAll only serves to walk the pending requests.
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        List<Request<?>> sent = new ArrayList<>();
        // collects the screen's requests without cancelling them; their answers wait on the idle main looper
        RequestQueue.RequestFilter collect = r -> { if (!sent.contains(r)) sent.add(r); return false; };
        search(screen, "3171010502900003");
        // Round 0 fails the first request, and the dialog stays up while a second request is
        // queued. Round 1 fails that retry, and the dialog is dismissed.
        for (int i = 0; i < 2; i++) {
            queue.cancelAll(collect);
            sent.get(i).deliverError(new TimeoutError());
            assertEquals(i == 0, ShadowDialog.getLatestDialog().isShowing());
        }
        queue.cancelAll(collect);
        // Exactly two requests went out: the first try and one retry, with nothing after the
        // second timeout.
        assertEquals(2, sent.size());
    }
}
