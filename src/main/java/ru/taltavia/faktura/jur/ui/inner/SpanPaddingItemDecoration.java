package ru.taltavia.faktura.jur.ui.inner;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the cells of a GridLayoutManager list: horizontalPadding between columns (none
 * at the outer edges) and verticalPadding between rows. Cells spanning several columns are taken
 * into account.
 */
public class SpanPaddingItemDecoration extends RecyclerView.ItemDecoration {
    public final int spanCount;
    public final int verticalPadding;
    public final int horizontalPadding;

    public SpanPaddingItemDecoration(int spanCount, int verticalPadding, int horizontalPadding) {
        this.spanCount = spanCount;
        this.verticalPadding = verticalPadding;
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanIndex = 0;
        int spanSize = 1;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            spanIndex = params.getSpanIndex();
            spanSize = params.getSpanSize();
        }
        // Each column gets its share of the gaps, so all cells keep the same width. For example,
        // with 2 columns and 10 px the left cell gets 0 | 5 and the right one 5 | 0.
        outRect.left = spanIndex * horizontalPadding / spanCount;
        outRect.right = horizontalPadding - (spanIndex + spanSize) * horizontalPadding / spanCount;
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int row = position != RecyclerView.NO_POSITION && layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanGroupIndex(position, spanCount)
                : position;
        outRect.top = row > 0 ? verticalPadding : 0;
    }
}
