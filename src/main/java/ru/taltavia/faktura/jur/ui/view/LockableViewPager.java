/*
 * ViewPager that can block swipe gestures and sends page change events through its own listener
 * list. The constructor registers a single dispatcher with the base pager. The overridden add,
 * remove and clear methods only edit mOnPageChangeListeners, so the dispatcher is the only
 * listener the base pager holds. While pageLocked is set, touch handling returns false before
 * reaching the base class.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager whose swiping can be switched off. Page change listeners are kept in the public list
 * mOnPageChangeListeners, so removing one from that list detaches it.
 */
public class LockableViewPager extends ViewPager {
    public final List<OnPageChangeListener> mOnPageChangeListeners = new ArrayList<>();
    public boolean pageLocked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // super is called here because the override would only add to the list and the base pager
        // would then fire no events.
        super.addOnPageChangeListener(new PageChangeDispatcher());
    }

    public void setPageLocked(boolean locked) {
        pageLocked = locked;
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        // Only the list is cleared; the dispatcher stays registered, so listeners added later
        // still get events.
        mOnPageChangeListeners.clear();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When locked, super is never called, so the pager does not take a gesture from its
        // children.
        return !pageLocked && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When locked, the pager does not handle its own drags either, so a swipe cannot change
        // the page.
        return !pageLocked && super.onTouchEvent(ev);
    }

    /**
     * Passes the pager's events to a copy of the list, so a listener may remove itself.
     */
    public class PageChangeDispatcher implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Listeners are called in the order they were added.
            for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                listener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            for (OnPageChangeListener listener : new ArrayList<>(mOnPageChangeListeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }
}
