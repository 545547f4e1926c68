/*
 * Keeps DividerItemDecoration's drawable and spacing but applies them only to rows whose view type
 * equals type. The drawing is delegated to DividerItemTypeDecoration.drawUnder with this class's
 * predicate.
 */
package ru.taltavia.faktura.jur.ui.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list divider drawn only under the rows of one view type.
 */
public class DividerOnlyTypeDecoration extends DividerItemDecoration {
    public final int type;
    private final Rect bounds = new Rect();

    public DividerOnlyTypeDecoration(Context context, int orientation, int type) {
        super(context, orientation);
        this.type = type;
    }

    public boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        // getDrawable() is null when the theme supplies no list divider, and then no row gets one.
        // Rows without an adapter position are also skipped.
        return getDrawable() != null && position != RecyclerView.NO_POSITION && parent.getAdapter() != null
                && parent.getAdapter().getItemViewType(position) == type;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // The superclass reserves the drawable's height below the row for vertical
            // orientation, or its width to the right for horizontal.
            super.getItemOffsets(outRect, view, parent, state);
        } else {
            // Every other row gets no offset at all.
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The shared helper paints under each shown row of the matching type, across the list's
        // padded width.
        DividerItemTypeDecoration.drawUnder(canvas, parent, getDrawable(), bounds, this::hasDivider);
    }
}
