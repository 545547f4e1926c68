package ru.taltavia.faktura.jur.ui.adapter;

import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.ui.view.SwipeItemLayout;

/**
 * Passes a list's touches to the SwipeItemLayout row under the finger, so rows can be swiped open
 * to their actions. While a row is being swiped the list does not scroll and pull-to-refresh is
 * blocked.
 */
public class SwipeTouchListener implements RecyclerView.OnItemTouchListener,
        SwipeRefreshLayout.OnChildScrollUpCallback, SwipeItemLayout.SwipeListener {
    public final RecyclerView recyclerView;
    /**
     * Set by the row while its content is dragged.
     */
    public boolean isSwipingNow;
    public SwipeItemLayout touchedItem;

    public SwipeTouchListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Sends the event to the row's drag helper in the row's own coordinates.
     */
    public boolean dispatch(MotionEvent e, boolean intercept) {
        ViewDragHelper helper = touchedItem != null ? touchedItem.getDragHelper() : null;
        if (helper == null) {
            return false;
        }
        MotionEvent event = MotionEvent.obtain(e);
        event.offsetLocation(-touchedItem.getLeft(), -touchedItem.getTop());
        boolean result = true;
        if (intercept) {
            result = helper.shouldInterceptTouchEvent(event);
        } else {
            helper.processTouchEvent(event);
        }
        event.recycle();
        return result;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            touchedItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
            if (touchedItem != null) {
                touchedItem.setListener(this);
            }
        }
        return dispatch(e, true);
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        dispatch(e, false);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        return isSwipingNow || recyclerView.canScrollVertically(-1);
    }
}
