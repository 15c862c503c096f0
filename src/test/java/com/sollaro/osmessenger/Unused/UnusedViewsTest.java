/*
 * Drives several views and adapters the way a screen would, through Robolectric. RecyclerView
 * adapters are attached by show(), which idles the main looper so their rows are bound. Filters
 * publish their results on the main looper, so the tests idle it after filtering. Native graphics
 * mode makes draw() produce real pixels for the circle view. Dialogs are shown and their positive
 * buttons clicked to check what reaches the listeners. The remaining checks cover the adapter for
 * KTP rows decoded with Gson and the toasts of AppUtils.
 */
package com.sollaro.osmessenger.Unused;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.sollaro.osmessenger.Activities.Ktp.JSONResponse;
import com.sollaro.osmessenger.Activities.Ktp.adapter;
import com.sollaro.osmessenger.Activities.PersonalChatActivity;
import com.sollaro.osmessenger.Activities.utils.AppUtils;
import com.sollaro.osmessenger.Models.*;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.CustomView.*;
import com.sollaro.osmessenger.Ui.ViewAdapter.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** The first-commit views that nothing calls yet, used as their callers would use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnusedViewsTest {
    private static final String ANDI = "1000000000000001", BUDI = "1000000000000002", GROUP = "2000000000000001";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView show(RecyclerView.Adapter<?> a) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(a);
        activity.setContentView(rv);
        // Unlike ChatBubblesTest, the layout pass here comes only from idling the looper after
        // setContentView.
        idle();
        return rv;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void ktpFamRowsFilterByNameAndTapOpensPersonalChat() {
        List<ContactForListModel> contacts = new ArrayList<>(Arrays.asList(
                new ContactForListModel("http://pic/andi", "Andi", ANDI, "andi@mail"),
                new ContactForListModel("http://pic/budi", "Budi", BUDI, "budi@mail")));
        KtpFamViewAdapter a = new KtpFamViewAdapter(activity, contacts);
        // The list passed to copyContent is the one that filter() searches.
        a.copyContent(contacts);
        RecyclerView rv = show(a);
        assertEquals("andi@mail", text(rv.getChildAt(0), R.id.contact_profile_email));

        // "UD" matches "Budi" whatever the case, and not "Andi", so one row is left.
        a.filter("UD");
        idle();
        assertEquals(1, rv.getChildCount());
        View row = rv.getChildAt(0);
        assertEquals("Budi", text(row, R.id.contact_profile_name));

        row.findViewById(R.id.item_contact_layout).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalChatActivity.class.getName(), chat.getComponent().getClassName());
        // chatListID is an empty string. A missing extra would make the text end in "null".
        assertEquals(BUDI + "|Budi|http://pic/budi|true|", chat.getStringExtra("recipient_id") + "|" + chat.getStringExtra("recipient_name")
                + "|" + chat.getStringExtra("profil_pic") + "|" + chat.getBooleanExtra("fromContact", false) + "|" + chat.getStringExtra("chatListID"));
        // The tap also finishes the activity that holds the list.
        assertTrue(activity.isFinishing());
    }

    private static void filter(ScheduleRecipientsViewAdapter a, String q, int rows) throws InterruptedException {
        // Results arrive asynchronously. The loop polls for up to 200 × 10 ms, idling the main
        // looper each time, and the assert then fails if the count never matched.
        a.getFilter().filter(q);
        for (int i = 0; i < 200 && a.getItemCount() != rows; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(rows, a.getItemCount());
    }

    @Test
    public void scheduleRecipientsSelectionOutlivesTheSearch() throws Exception {
        List<ChatListModel> chats = new ArrayList<>(Arrays.asList(
                new ChatListModel("", "Andi", "", "2024-03-05 10:15:00", "11", "0", ANDI, "0"),
                new ChatListModel("", "Budi", "", "2020-01-01 00:00:00", "12", "0", BUDI, "0"),
                new ChatListModel("", "Tim Alpha", "", "2024-03-05 10:15:00", "13", "0", GROUP, "1")));
        ScheduleRecipientsViewAdapter a = new ScheduleRecipientsViewAdapter(activity, chats);
        // Position 0 of the full list is Andi.
        a.toggleSelection(0);

        filter(a, "tim", 1);
        // Under the "tim" filter, position 0 is "Tim Alpha", and Andi's earlier selection is kept,
        // so two are selected.
        a.toggleSelection(0);
        assertEquals(2, a.getSelectedCount());

        filter(a, "", 3);
        RecyclerView rv = show(a);
        // "2024-03-05 10:15:00" is shown as 05/03/2024, and Budi's 2020 date gives an empty text.
        assertEquals("Last chat was 05/03/2024", text(rv.getChildAt(0), R.id.forward_tipe));
        assertEquals("", text(rv.getChildAt(1), R.id.forward_tipe));
        // Row 2 is the one whose last constructor argument is "1", and it shows the group icon.
        assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.forward_group_icon).getVisibility());
        // A selected row gets this ARGB colour as its background.
        assertEquals(0x9934B5E4, ((ColorDrawable) rv.getChildAt(0).getBackground()).getColor());
        assertEquals(Arrays.asList(chats.get(0), chats.get(2)), a.getSelectedContact());

        // With the filter cleared, position 0 is Andi again, so this unselects him.
        a.toggleSelection(0);
        assertEquals(Arrays.asList(chats.get(2)), a.getSelectedContact());
    }

    /**
     * Draws the view at 20×20 into a bitmap. The corner must stay transparent, which shows a
     * circle rather than a filled square, and the colour at the centre is returned.
     */
    private static int centre(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 20, 20);
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        assertEquals(Color.TRANSPARENT, b.getPixel(0, 0));
        return b.getPixel(10, 10);
    }

    @Test
    public void circleColorImageViewDrawsACircleInItsColour() {
        CircleColorImageView red = new CircleColorImageView(activity,
                Robolectric.buildAttributeSet().addAttribute(R.attr.circleColor, "#FFFF0000").build());
        assertEquals(0xFFFF0000, centre(red));
        // With no circleColor attribute the circle is white.
        assertEquals(0xFFFFFFFF, centre(new CircleColorImageView(activity)));
    }

    @Test
    public void pickersOpenAndTheDatePickerShowsSpinners() {
        // Slots 0 to 2 take the date, and slots 3 and 4 take the time.
        int[] picked = new int[5];
        DatePickerDialog date = new DatePickerDialogFixedNougatSpinner(activity, 0,
                (view, y, m, d) -> { picked[0] = y; picked[1] = m; picked[2] = d; }, 2024, 2, 5);
        date.show();
        assertTrue(date.getDatePicker().getSpinnersShown());
        assertFalse(date.getDatePicker().getCalendarViewShown());
        // Months are zero-based, so 2 above is March and 11 here is December.
        date.getDatePicker().updateDate(2025, 11, 31);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new int[]{2025, 11, 31}, Arrays.copyOf(picked, 3));

        TimePickerDialog time = new TimePickerDialogFixedNougatSpinner(activity,
                (view, h, m) -> { picked[3] = h; picked[4] = m; }, 9, 30, true);
        time.show();
        // The time is left unchanged, so the listener gets the 9 and 30 it was built with.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new int[]{9, 30}, Arrays.copyOfRange(picked, 3, 5));
    }

    @Test
    public void ktpFamilyRowsWithAndWithoutPhoto() {
        String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
        JSONResponse r = new Gson().fromJson("{\"status\":true,\"message\":\"ok\",\"content\":["
                + "{\"NAMA_LGKP\":\"ANDI\",\"NIK\":\"3171000000000001\",\"STAT_HBKEL\":\"KEPALA KELUARGA\",\"FOTO\":\"" + png + "\"},"
                + "{\"NAMA_LGKP\":\"SITI\",\"NIK\":\"3171000000000002\",\"STAT_HBKEL\":\"ISTRI\"}]}", JSONResponse.class);
        adapter a = new adapter(activity, R.layout.item_file, Arrays.asList(r.getContent()));
        FrameLayout parent = new FrameLayout(activity);

        // A null convertView makes the adapter build a new row each time.
        View withPhoto = a.getView(0, null, parent);
        assertEquals("ANDI|3171000000000001|KEPALA KELUARGA", text(withPhoto, R.id.name) + "|"
                + text(withPhoto, R.id.info) + "|" + text(withPhoto, R.id.sthub));
        Bitmap photo = ((BitmapDrawable) ((ImageView) withPhoto.findViewById(R.id.img)).getDrawable()).getBitmap();
        // The FOTO field is decoded into a bitmap one pixel wide.
        assertEquals(1, photo.getWidth());

        View without = a.getView(1, null, parent);
        // The second entry has no FOTO, and only its name and relationship are checked.
        assertEquals("SITI|ISTRI", text(without, R.id.name) + "|" + text(without, R.id.sthub));
    }

    @Test
    public void appUtilsShowsToasts() {
        AppUtils.showToast(activity, R.string.app_name, false);
        assertEquals(activity.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        AppUtils.showToast(activity, "Tersimpan", true);
        assertEquals("Tersimpan", ShadowToast.getTextOfLatestToast());
        // Passing true gives a long toast.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
