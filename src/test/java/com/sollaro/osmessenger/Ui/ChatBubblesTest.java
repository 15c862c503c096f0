/*
 * Checks the rows that PersonalChatViewAdapter and GroupChatViewAdapter draw. Each helper call
 * writes one message into LocalDBHandler and also adds a matching model to the list the adapter is
 * given, linked by the message id. show() lays a RecyclerView out at a fixed size so that every
 * row exists. texts() and mark() then read back the visible text and the drawable resource of each
 * row.
 */
package com.sollaro.osmessenger.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.GroupChatModel;
import com.sollaro.osmessenger.Models.PersonalChatModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Ui.ViewAdapter.GroupChatViewAdapter;
import com.sollaro.osmessenger.Ui.ViewAdapter.PersonalChatViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Rows of both chat adapters: texts, file icons and send-status marks from the local DB. */
@RunWith(RobolectricTestRunner.class)
public class ChatBubblesTest {
    private static final String ME = "1000000000000001", YOU = "1000000000000002", GROUP = "2000000000000001";
    /**
     * The rows show this time as "10:15" and the date header as "05 March 2024".
     */
    private static final String T = "2024-03-05 10:15:00";
    /**
     * JUnit builds a new instance for each test, so each test gets a fresh activity, database
     * handler and lists.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LocalDBHandler db = new LocalDBHandler(activity);

    private final List<PersonalChatModel> personal = new ArrayList<>();
    private final List<GroupChatModel> group = new ArrayList<>();
    private RecyclerView rv;

    private void show(RecyclerView.Adapter<?> adapter) {
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        // The raw sizes OR'ed with EXACTLY act as exact measure specs. With 5000 px of height
        // every row is laid out, so child i is adapter position i.
        rv.measure(1080 | View.MeasureSpec.EXACTLY, 5000 | View.MeasureSpec.EXACTLY);
        rv.layout(0, 0, 1080, 5000);
    }

    private String texts(int i) {
        return texts(rv.getChildAt(i));
    }

    /**
     * Only visible views count, and a hidden group hides its whole subtree. Each TextView adds its
     * text and "|", in tree order, so a row reads like "Hello|10:15|".
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /**
     * Gives the resource id the ImageView's drawable was created from. It throws if id is not an
     * ImageView in that row.
     */
    private int mark(int i, int id) {
        return shadowOf(((ImageView) rv.getChildAt(i).findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * sendStatus goes only into the database row, never into the model, so any send mark the
     * adapter shows must come from LocalDBHandler looked up by id.
     */
    private void personal(String id, boolean out, String text, int file, int map, int sendStatus) {
        String name = out ? "Andi" : "Budi";
        // out picks the direction: outgoing goes from ME to YOU as "Andi", incoming from YOU to ME
        // as "Budi".
        db.setPersonalMessage("1", out ? ME : YOU, name, out ? YOU : ME, id, text, "", file, text, "", "", "", "",
                0, 0, "", 0, "", "", map, "1", "1", 0, "", sendStatus, "", T, 0);
        personal.add(new PersonalChatModel(id, name, text, T, out, file == 1, "0", "", "0", "", "", "" + map, "1", "1"));
    }

    private void group(String id, boolean out, String text, int file, int sendStatus) {
        String name = out ? "Andi" : "Budi";
        db.setGroupMessage(out ? ME : YOU, name, GROUP, id, text, "", file, text, "/tmp/" + text, "", "", "", 2,
                0, "", 0, "", "", 0, "", "", 0, "", sendStatus, "", T, 0);
        group.add(new GroupChatModel(id, out ? ME : YOU, name, text, T, out, file == 1, "0", "", "0", "", "", "0", "0", "0"));
    }

    @Test
    public void personalRows() {
        // The header takes position 0, so messages p1 to p4 are rows 1 to 4.
        personal.add(PersonalChatModel.dateHeader(T));
        personal("p1", false, "Hello", 0, 0, 1);
        personal("p2", true, "On my way", 0, 0, 0);
        personal("p3", true, "report.pdf", 1, 0, -1);
        personal("p4", true, "Here I am", 0, 1, 1);
        show(new PersonalChatViewAdapter(activity, personal, YOU));

        assertEquals("05 March 2024|", texts(0));
        assertEquals("Hello|10:15|", texts(1));
        assertEquals("On my way|10:15|", texts(2));
        // sendStatus 0 shows process_mark, -1 (p3) shows no_send_mark, and 1 (p4) shows send_mark.
        assertEquals(R.drawable.process_mark, mark(2, R.id.chat_mark));
        assertEquals("report.pdf|10:15|", texts(3));
        assertEquals(R.drawable.no_send_mark, mark(3, R.id.chat_mark));
        // A personal file row shows ic_download2, while the group file row below shows
        // attach_file.
        assertEquals(R.drawable.ic_download2, mark(3, R.id.file_icon));
        assertEquals(R.drawable.send_mark, mark(4, R.id.chat_mark));
    }

    @Test
    public void groupRows() {
        group.add(GroupChatModel.dateHeader(T));
        group("g1", false, "Hi team", 0, 1);
        group("g2", false, "plan.docx", 1, 1);
        group("g3", true, "Thanks", 0, 2);
        show(new GroupChatViewAdapter(activity, group, GROUP));

        // Incoming group rows start with the sender's name, and the outgoing g3 row has none.
        assertEquals("Budi|Hi team|10:15|", texts(1));
        assertEquals("Budi|plan.docx|10:15|", texts(2));
        assertEquals(R.drawable.attach_file, mark(2, R.id.file_icon));
        assertEquals("Thanks|10:15|", texts(3));
        // Group sendStatus 2 shows read_mark.
        assertEquals(R.drawable.read_mark, mark(3, R.id.chat_mark));
    }
}
