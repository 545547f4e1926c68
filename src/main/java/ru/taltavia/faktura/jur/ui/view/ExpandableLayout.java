package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.animation.HeightAnimation;

/**
 * Vertical layout that shows only its first collapsedCount children until it is expanded. toggle
 * animates the height; the new isExpanded value is set when the animation ends.
 */
public class ExpandableLayout extends LinearLayout implements AnimUtils.Callback {
    public static final long DURATION = 300L;

    public int collapsedCount;
    public boolean isExpanded;
    public boolean isAnimation;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        collapsedCount = array.getInt(R.styleable.ExpandableLayout_collapsedCount, 0);
        array.recycle();
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        setExpanded(expanded, false);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        if (expanded == isExpanded || isAnimation) {
            return;
        }
        if (animate) {
            toggle();
        } else {
            isExpanded = expanded;
            requestLayout();
        }
    }

    /**
     * Expands a collapsed layout or collapses an expanded one. A call while animating is ignored.
     */
    public void toggle() {
        if (isAnimation) {
            return;
        }
        if (getWidth() == 0 || !isAttachedToWindow()) {
            isExpanded = !isExpanded;
            requestLayout();
            return;
        }
        measureContent(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
        int from = getHeight();
        int to = isExpanded ? getCollapsedHeight() : getMeasuredHeight();
        getLayoutParams().height = from;
        isAnimation = true;
        // HeightAnimation ends its work only while the tag is set and clears it then.
        setTag(Boolean.TRUE);
        HeightAnimation animation = new HeightAnimation(this, from, to - from, to, this);
        animation.setDuration(DURATION);
        animation.setInterpolator(AnimUtils.DECELERATE_INTERPOLATOR);
        startAnimation(animation);
    }

    /**
     * Height of the padding and the first collapsedCount children; valid after a measure pass.
     */
    public int getCollapsedHeight() {
        int height = getPaddingTop() + getPaddingBottom();
        for (int i = 0; i < Math.min(collapsedCount, getChildCount()); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                height += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            }
        }
        return height;
    }

    private void measureContent(int widthMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children always get their full height; the layout's own height clips them.
        measureContent(widthMeasureSpec);
        int height;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (isAnimation && params != null && params.height >= 0) {
            height = params.height;
        } else {
            height = isExpanded ? getMeasuredHeight() : getCollapsedHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
