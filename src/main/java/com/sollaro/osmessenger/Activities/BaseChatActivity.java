/*
 * Adds the reply line, in-chat search and long-press selection to a chat screen whose subclass
 * supplies the message list, its RecyclerView and the adapter calls. A subclass fills list,
 * recyclerView, replyText and db, then calls addSelectionTouch on its RecyclerView and addSearch
 * from its options menu. Searching runs the adapter filter and scrolls to one matched message. A
 * long press opens an ActionMode whose callback keeps the adapter's selection and this class's
 * actionMode field in step. Forward builds one ForwardPassIntentModel per selected row for
 * ForwardActivity, and Copy puts the joined texts on the clipboard.
 */
package com.sollaro.osmessenger.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.sollaro.osmessenger.LocalDB.LocalDBHandler;
import com.sollaro.osmessenger.Models.ForwardPassIntentModel;
import com.sollaro.osmessenger.Models.PersonalChatModel;
import com.sollaro.osmessenger.R;
import com.sollaro.osmessenger.Utilities.CustomBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import static com.sollaro.osmessenger.Activities.MainActivity.text;

/**
 * What the personal and the group conversation share: the reply line, the in-chat search and the
 * selection mode (a long press, then Forward or Copy). Each hands in the calls of its own adapter.
 */
abstract class BaseChatActivity<M extends PersonalChatModel> extends CustomBaseActivity {
    /**
     * Rows shown by the adapter, with date headers mixed in among the messages, so an adapter
     * position is an index into this list.
     */
    protected final List<M> list = new ArrayList<>();
    protected RecyclerView recyclerView;
    protected TextView replyText;
    protected LocalDBHandler db;
    /**
     * "0" means no reply is pending; any other value is the id of the message being replied to.
     */
    protected String replyId = "0";
    protected ActionMode actionMode;
    /**
     * Remembered so that submitting the same query again steps to the next match instead of
     * starting over.
     */
    private String lastQuery = "";
    private int searchIndex;

    /** The adapter's text search: true when a message matched. */
    abstract boolean filter(String query);

    /** The ids of the messages that the last search matched. */
    abstract List<String> searchedIds();

    abstract void toggleSelection(int position);

    abstract int selectedCount();

    /** The adapter's selected positions. */
    abstract SparseBooleanArray selectedIds();

    /** Tells the adapter that the selection mode starts or ends (and, when it ends, clears the selection). */
    abstract void selectionMode(boolean on);

    /** The stored row of a message of this conversation. */
    abstract Cursor messageById(String messageId);

    protected void setReply(String id, String text) {
        // A null id is stored as "0", which also hides the reply line.
        replyId = id == null ? "0" : id;
        replyText.setVisibility(replyId.equals("0") ? View.GONE : View.VISIBLE);
        replyText.setText(getString(R.string.chat_reply_to, StringUtils.defaultString(text)));
    }

    protected void addSearch(Menu menu) {
        SearchView searchView = (SearchView) menu.findItem(R.id.chat_action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A new query restarts at 0; the same query submitted again moves one match
                // further.
                searchIndex = query.equals(lastQuery) ? searchIndex + 1 : 0;
                lastQuery = query;
                if (!filter(query)) {
                    Toast.makeText(BaseChatActivity.this, R.string.chat_not_found, Toast.LENGTH_SHORT).show();
                    return true;
                }
                List<String> ids = searchedIds();
                // Matches are taken from the end of the id list and wrap around: with 3 ids,
                // searchIndex 0, 1, 2, 3 picks ids[2], ids[1], ids[0], then ids[2] again.
                String id = ids.get(ids.size() - 1 - searchIndex % ids.size());
                // Date headers are skipped before their message id is read; the loop does not stop
                // early, so the last row with that id is the one left in view.
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).isDateHeader() && list.get(i).getMessageID().equals(id)) recyclerView.scrollToPosition(i);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                return false;
            }
        });
    }

    /** A long press on a row starts the selection; while it is on, a tap on a row toggles it. */
    protected void addSelectionTouch(final RecyclerView rv) {
        // Tap-ups are reported as handled only while a selection is running, so a plain tap
        // outside selection mode is left to the row itself.
        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // The ActionMode is started before the first toggle because toggle writes its
                // title; a long press during a running selection starts nothing.
                if (child != null && actionMode == null) {
                    actionMode = startSupportActionMode(selectionCallback);
                    toggle(rv.getChildAdapterPosition(child));
                }
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return actionMode != null;
            }
        });
        rv.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                // The detector returns true for a tap-up only while the selection is on, and the
                // touch is then consumed so the row's own click does not run.
                if (detector.onTouchEvent(e) && child != null) {
                    toggle(rv.getChildAdapterPosition(child));
                    return true;
                }
                return false;
            }
        });
    }

    private void toggle(int position) {
        // Out-of-range positions (such as -1 for a view that has no adapter position) and date
        // headers are not toggled. The count is still checked, so a long press on a header opens
        // the mode and closes it again at once.
        if (position >= 0 && position < list.size() && !list.get(position).isDateHeader()) toggleSelection(position);
        if (selectedCount() == 0) {
            actionMode.finish();
        } else {
            // invalidate runs onPrepareActionMode again, so the Copy item follows the new
            // selection.
            actionMode.setTitle(String.valueOf(selectedCount()));
            actionMode.invalidate();
        }
    }

    private List<M> selected() {
        List<M> rows = new ArrayList<>();
        SparseBooleanArray ids = selectedIds();
        for (int i = 0; i < ids.size(); i++) {
            // Positions at or past the end of the list are skipped, because the list can be
            // rebuilt shorter while the selection is still held.
            if (ids.valueAt(i) && ids.keyAt(i) < list.size()) rows.add(list.get(ids.keyAt(i)));
        }
        return rows;
    }

    private final ActionMode.Callback selectionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_chat_selection, menu);
            selectionMode(true);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            boolean plain = true;
            // Copy is offered only when every selected message is plain text, with no file and
            // isMap "0".
            for (M m : selected()) plain &= !m.isHasFile() && m.getIsMap().equals("0");
            menu.findItem(R.id.chat_action_copy).setVisible(plain);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.chat_action_forward) {
                ArrayList<ForwardPassIntentModel> forward = new ArrayList<>();
                for (M m : selected()) {
                    // The file name and server path come from the stored row; when the row is
                    // missing, both are sent as empty strings.
                    Cursor c = messageById(m.getMessageID());
                    boolean found = c.getCount() > 0;
                    forward.add(forwardModel(m, found ? text(c, "fileName") : "", found ? text(c, "serverFilePath") : ""));
                    c.close();
                }
                db.close();
                startActivity(new Intent(BaseChatActivity.this, ForwardActivity.class).putParcelableArrayListExtra("forwardList", forward));
            } else if (item.getItemId() == R.id.chat_action_copy) {
                StringBuilder copied = new StringBuilder();
                for (M m : selected()) copied.append(copied.length() == 0 ? "" : "\n").append(m.getTextMessage());
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("message", copied.toString()));
                Toast.makeText(BaseChatActivity.this, R.string.chat_copied, Toast.LENGTH_SHORT).show();
            }
            // Both actions end the selection, which runs onDestroyActionMode.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode allows the next long press to start a new selection.
            selectionMode(false);
            actionMode = null;
        }
    };

    /** A message to forward; an already forwarded one keeps its first sender and message id. */
    private static ForwardPassIntentModel forwardModel(PersonalChatModel m, String fileName, String filePath) {
        // With isForward "1" the original sender and message id are passed on, so forwarding a
        // forward still credits the first author.
        boolean forwarded = m.getIsForward().equals("1");
        return new ForwardPassIntentModel(m.getTextMessage(), m.isHasFile() ? "1" : "0", fileName, filePath,
                forwarded ? m.getForwardFrom() : m.getMessageID(), forwarded ? m.getForwardName() : m.getSenderName(),
                "0", "0", "0", "0", m.getIsMap(), m.getLongitude(), m.getLatitude());
    }
}
