/*
 * Pads a view by the system bar insets. The top and bottom insets are each added only when their
 * flag is set. Each applied inset is zeroed before the insets pass on, so children don't pad for
 * it again. The first call stores the view's original padding, so later dispatches add to that
 * value instead of piling up.
 */
package ru.taltavia.faktura.jur.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public final class InsetUtilsPaddingInsetsListener implements OnApplyWindowInsetsListener {

    public final boolean insetBottom;
    public final boolean insetTop;
    public final boolean ignoreKeyboard;
    public final View view;
    public Rect initialPadding;

    public InsetUtilsPaddingInsetsListener(boolean insetBottom, boolean insetTop, boolean ignoreKeyboard, View view) {
        this.insetBottom = insetBottom;
        this.insetTop = insetTop;
        this.ignoreKeyboard = ignoreKeyboard;
        this.view = view;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat windowInsets) {
        if (initialPadding == null) {
            initialPadding = new Rect(v.getPaddingLeft(), v.getPaddingTop(),
                    v.getPaddingRight(), v.getPaddingBottom());
        }
        int bottom = initialPadding.bottom + (insetBottom ? windowInsets.getSystemWindowInsetBottom() : 0);
        int top = initialPadding.top + (insetTop ? windowInsets.getSystemWindowInsetTop() : 0);
        if (ignoreKeyboard) {
            // With ignoreKeyboard, a bottom inset above a quarter of the screen height counts as
            // the keyboard and keeps the original bottom padding. On a 2000 px screen, an 800 px
            // inset (0.4) counts as the keyboard, while a 120 px bar (0.06) does not.
            float maxKeyboardHeight = view.getResources().getDisplayMetrics().heightPixels;
            boolean keyboardVisible = windowInsets.getSystemWindowInsetBottom() / maxKeyboardHeight > 0.25f;
            if (keyboardVisible) {
                bottom = initialPadding.bottom;
            }
        }
        v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), bottom);
        return windowInsets.replaceSystemWindowInsets(
                windowInsets.getSystemWindowInsetLeft(),
                insetTop ? 0 : windowInsets.getSystemWindowInsetTop(),
                windowInsets.getSystemWindowInsetRight(),
                insetBottom ? 0 : windowInsets.getSystemWindowInsetBottom());
    }
}
