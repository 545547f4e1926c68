/*
 * Converts dp values and dimension resources to pixels using the context that
 * FakturaApp.getContext supplies.
 */
package ru.taltavia.faktura.jur.utils;

import androidx.annotation.DimenRes;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public class Metrics {
    /**
     * Resolved once when the class loads, so the first use must come after the application
     * instance exists; the static block then reads two more dimensions and discards them.
     */
    public static final int EDGE_MARGIN = getDimensionPixelSize(R.dimen.edge_margin);

    static {
        getDimensionPixelSize(R.dimen.item_indent);
        getDimensionPixelSize(R.dimen.bottom_nav_height);
    }

    public static int dpToPx(int dp) {
        float density = FakturaApp.getContext().getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel; for example, 16 dp at density 2.75 gives 44 px.
        return Math.round(dp * density);
    }

    public static int getDimensionPixelSize(@DimenRes int dimenId) {
        return FakturaApp.getContext().getResources().getDimensionPixelSize(dimenId);
    }
}
