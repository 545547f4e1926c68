package ru.taltavia.faktura.jur.ui.animation;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Слушатель, предназначенный для изменения высоты View.
 * Изменение происходит путем получения значения из аниматора.
 */

public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final View view;

    public HeightUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, for example from ValueAnimator.ofInt; any
        // other type fails this cast. requestLayout applies the new height.
        view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
        view.requestLayout();
    }
}
