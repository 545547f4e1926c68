/*
 * Resets a view's height to WRAP_CONTENT after an animator ends, so a height fixed during
 * animation does not stay pinned.
 */
package ru.taltavia.faktura.jur.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Слушатель, который по окончании анимации сбрасывает высоту view
 * в {@link ViewGroup.LayoutParams#WRAP_CONTENT}.
 */

public final class ViewHeightResetListener extends AnimatorListenerAdapter {

    private final View view;

    public ViewHeightResetListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation, boolean isReverse) {
        // Only the layout param is changed here, with no requestLayout call.
        view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
