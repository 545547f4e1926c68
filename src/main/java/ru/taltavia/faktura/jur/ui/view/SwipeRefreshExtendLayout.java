package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.razvitiestolica.R;

/**
 * SwipeRefreshLayout whose spinner can be moved to a second position, read from the extendedStart
 * and extendedEnd attributes, for example below a header shown above the list.
 */
public class SwipeRefreshExtendLayout extends SwipeRefreshLayout {
    public final int defaultStart;
    public final int defaultEnd;
    public final int extendedStart;
    public final int extendedEnd;

    public SwipeRefreshExtendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultStart = getProgressViewStartOffset();
        defaultEnd = getProgressViewEndOffset();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SwipeRefreshExtendLayout);
        extendedStart = array.getDimensionPixelOffset(R.styleable.SwipeRefreshExtendLayout_extendedStart, defaultStart);
        extendedEnd = array.getDimensionPixelOffset(R.styleable.SwipeRefreshExtendLayout_extendedEnd, defaultEnd);
        array.recycle();
    }

    /**
     * true moves the spinner to the extended position and lets it scale while it appears; false
     * puts back the default position.
     */
    public void setProgressViewScale(boolean extended) {
        if (extended) {
            setProgressViewOffset(true, extendedStart, extendedEnd);
        } else {
            setProgressViewOffset(false, defaultStart, defaultEnd);
        }
    }
}
