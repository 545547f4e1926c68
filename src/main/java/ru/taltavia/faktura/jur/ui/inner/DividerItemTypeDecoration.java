/*
 * Reserves space below, and paints a divider under, each row that hasDivider accepts.
 * getItemOffsets and onDraw use the same predicate, so the reserved gap and the painted divider
 * always agree. drawUnder is static so that DividerOnlyTypeDecoration can reuse it with its own
 * predicate.
 */
package ru.taltavia.faktura.jur.ui.inner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BiPredicate;

/**
 * Draws a divider under every row of a vertical list except the rows of one view type (-1 skips
 * none), and, with skipLastItem, except the last row.
 */
public class DividerItemTypeDecoration extends RecyclerView.ItemDecoration {
    public final Drawable divider;
    public final int skipType;
    /**
     * Not set by the constructor, so it stays false until the owner sets it; it is read on every
     * layout and draw pass.
     */
    public boolean skipLastItem;
    /**
     * Reused for every row on every draw, instead of allocating a new rectangle each time.
     */
    private final Rect bounds = new Rect();

    public DividerItemTypeDecoration(Context context, int skipType, @DrawableRes int dividerRes) {
        this.divider = ContextCompat.getDrawable(context, dividerRes);
        this.skipType = skipType;
    }

    public boolean hasDivider(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // No divider when the drawable failed to load, when the row has no adapter position (for
        // example while it is being removed), or when there is no adapter.
        if (divider == null || position == RecyclerView.NO_POSITION || adapter == null) {
            return false;
        }
        // For example, with 5 items and skipLastItem set, position 4 gets no divider.
        if (skipLastItem && position == adapter.getItemCount() - 1) {
            return false;
        }
        return skipType == -1 || adapter.getItemViewType(position) != skipType;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The bottom offset equals the divider's intrinsic height, which is exactly the band
        // drawUnder paints into.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? divider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        drawUnder(canvas, parent, divider, bounds, this::hasDivider);
    }

    /**
     * Draws the divider across the list's padded width under each shown row that has one; bounds
     * is the caller's scratch rectangle.
     */
    public static void drawUnder(Canvas canvas, RecyclerView parent, Drawable divider, Rect bounds,
                                 BiPredicate<View, RecyclerView> hasDivider) {
        int left = parent.getPaddingLeft();
        // The divider runs between the list's left and right padding, not across its full width.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider.test(child, parent)) {
                parent.getDecoratedBoundsWithMargins(child, bounds);
                // translationY is added so the divider moves with its row during item animations.
                int bottom = bounds.bottom + Math.round(child.getTranslationY());
                // The divider fills the last intrinsicHeight pixels of the decorated bounds, which
                // is the offset reserved below the row.
                divider.setBounds(left, bottom - divider.getIntrinsicHeight(), right, bottom);
                divider.draw(canvas);
            }
        }
    }
}
