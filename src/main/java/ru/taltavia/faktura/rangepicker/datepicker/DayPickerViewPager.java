package ru.taltavia.faktura.rangepicker.datepicker;

import android.content.Context;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pager of the month pages; as high as its highest page unless given an exact height.
 */
public class DayPickerViewPager extends ViewPager {
    /**
     * False for a single date: a tapped day sets both ends and no period is drawn.
     */
    public boolean canPickRange = true;

    public DayPickerViewPager(Context context) {
        super(context);
    }

    public void setCanPickRange(boolean canPickRange) {
        this.canPickRange = canPickRange;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
