/*
 * Turns touches on a RecyclerView into row callbacks by passing each intercepted event through a
 * GestureDetector. A finished single tap is reported back through onInterceptTouchEvent, which
 * resolves the row under the event. A long press is reported inside the detector's callback, which
 * resolves the row itself. Both paths use position(), so touches outside any row, or on a row
 * without an adapter position, are ignored.
 */
package com.sollaro.osmessenger.Utilities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Row taps of a RecyclerView: a single tap gives onItemClick(row view, position), a long press onItemLongClick(position). */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(int position);
    }

    private final RecyclerView recyclerView;
    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a tap, which is what onInterceptTouchEvent checks.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = RecyclerItemClickListener.this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                int position = position(child);
                if (position != RecyclerView.NO_POSITION && RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(position);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        // The row is taken from this event's own coordinates, so for a tap it is the row under the
        // finger when it lifts.
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e)) {
            int position = position(child);
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onItemClick(child, position);
                // Intercepting the up event makes RecyclerView cancel it for the row's child
                // views, so their own click handling does not also run.
                return true;
            }
        }
        // Long presses and every other event return false, so the rows still receive them.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private int position(View child) {
        // getChildAdapterPosition gives NO_POSITION for a row that is being removed or is not
        // bound yet.
        return child == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(child);
    }
}
