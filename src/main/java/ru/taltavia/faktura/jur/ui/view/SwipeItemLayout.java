/*
 * Makes a list row swipeable: dragging the content child left reveals an actions child behind it,
 * both found by ids given in XML attributes. onAttachedToWindow resolves the children and creates
 * a ViewDragHelper on this view or on a named drag parent. onLayout measures the actions width and
 * the drag limits. The drag callback clamps movement, then on release settles the content fully
 * open or closed and enables the action buttons to match. The listener must be a
 * SwipeTouchListener, whose isSwipingNow flag tracks the drag.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.SwipeTouchListener;
import ru.taltavia.faktura.jur.utils.Metrics;

public class SwipeItemLayout extends FrameLayout {

    public View actionsView;
    public View contentView;

    public int contentViewId;
    public int actionsViewId;
    public int dragParentViewId;

    public ViewDragHelper dragHelper;

    /**
     * The content's left offset when fully open, taken as negative.
     */
    public int actionsWidth;
    public boolean captured;
    public SwipeListener listener;

    public float maxDragLeft;
    public float maxDragRight;

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.SwipeItemLayout);
        // The drag parent is optional. View.NO_ID marks an attribute that was not set.
        contentViewId = attributes.getResourceId(R.styleable.SwipeItemLayout_contentView, View.NO_ID);
        actionsViewId = attributes.getResourceId(R.styleable.SwipeItemLayout_actionsView, View.NO_ID);
        dragParentViewId = attributes.getResourceId(R.styleable.SwipeItemLayout_dragParentView, View.NO_ID);
        attributes.recycle();

        // Both ids are required, so inflation fails fast when either is missing.
        if (contentViewId == View.NO_ID || actionsViewId == View.NO_ID) {
            throw new IllegalStateException("Both contentViewId and actionsViewId must be declared");
        }
    }

    public interface SwipeListener {

    }

    public void setListener(SwipeListener listener) {
        this.listener = listener;
    }

    public ViewDragHelper.Callback dragHelperCallback = new ViewDragHelper.Callback() {
        @Override
        public int getViewHorizontalDragRange(View child) {
            return actionsWidth;
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Remembered for onViewReleased, which opens without velocity only after a capture.
            captured = child == contentView;
            return captured;
        }

        // The listener must be a non-null SwipeTouchListener, or this throws.
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            ((SwipeTouchListener) listener).isSwipingNow = true;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Moving back toward closed from a left position is applied in full, with no damping.
            if (left < 0 && dx > 0) {
                return left;
            }

            // Rubber-band damping grows with distance. With actionsWidth 200, maxDragLeft is 300.
            // A move from -140 to -150 gives ratio 0.5 and returns -145, so the view moves 5
            // instead of 10. At or beyond the maximum the step is 0.
            float maxDrag = left < 0 ? maxDragLeft : maxDragRight;
            float ratio = Math.min(1F, Math.abs(left)/maxDrag);
            return left - dx + (int) (dx * (1.0F - ratio));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int contentLeft = contentView.getLeft();
            // With actionsWidth 200, the row counts as mostly open past -100.
            boolean isMostlyLeft =  contentLeft < -actionsWidth/2;
            // Any leftward fling opens and any rightward fling closes. With no velocity, the row
            // opens only when it is past halfway.
            boolean open = xvel < 0 || (xvel == 0 && isMostlyLeft && captured);
            dragHelper.settleCapturedViewAt(open ? -actionsWidth : 0, releasedChild.getTop());
            setActionsEnabled(open);
            ((SwipeTouchListener) listener).isSwipingNow = false;
            // Invalidating triggers computeScroll, which drives the settle animation.
            invalidate();
        }
    };

    /**
     * The actions view must be a ViewGroup. Its children are disabled while the row is closed so
     * that the hidden buttons do not react.
     */
    private void setActionsEnabled(boolean enabled) {
        if (actionsView != null) {
            ViewGroup viewGroup = (ViewGroup) actionsView;
            for (int i = 0, n = viewGroup.getChildCount(); i < n; ++i) {
                viewGroup.getChildAt(i).setEnabled(enabled);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Each frame moves the view one settling step, and reposting continues until the helper is
        // done.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    public ViewDragHelper getDragHelper() {
        return dragHelper;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        actionsView = findViewById(actionsViewId);
        contentView = findViewById(contentViewId);
        setActionsEnabled(false);
        // The named drag parent is looked up among this view's own descendants.
        ViewGroup dragParent = dragParentViewId == View.NO_ID ? this : (ViewGroup) findViewById(dragParentViewId);
        // A sensitivity of 2 halves the helper's touch slop, so drags start sooner.
        dragHelper = ViewDragHelper.create(dragParent, 2F, dragHelperCallback);
        float density = getResources().getDisplayMetrics().density;
        // The minimum fling velocity is 50 dp per second, converted to pixels.
        dragHelper.setMinVelocity(density * 50);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // For example, a measured width of 220 with left padding 20 gives an open offset of 200
        // and maxDragLeft of 300.
        actionsWidth = actionsView.getMeasuredWidth() - actionsView.getPaddingLeft();
        maxDragLeft = actionsWidth * 1.5F;
        maxDragRight = Metrics.EDGE_MARGIN;
    }
}
