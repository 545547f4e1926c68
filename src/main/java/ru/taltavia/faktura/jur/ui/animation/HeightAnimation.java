/*
 * Animates a view's height by rewriting its layout params on each frame. When the final frame
 * arrives and the view still has a tag, it snaps to the exact target height, clears the tag and
 * flips the expanded state on the callback. The view's tag acts as an "animation running" marker,
 * so the completion step runs once per tag set.
 */
package ru.taltavia.faktura.jur.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;

/**
 * Анимация изменения высоты view.<br>
 * По окончании выставляет конечную высоту, сбрасывает тег view
 * и уведомляет callback.
 */

public final class HeightAnimation extends Animation {

    private final View view;
    private final int heightDiff;
    private final int fromHeight;
    private final int toHeight;
    private final AnimUtils.Callback callback;

    /**
     * The caller supplies fromHeight, heightDiff and toHeight separately, and they are not checked
     * against each other; toHeight is only applied on the last frame.
     */
    public HeightAnimation(View view, int fromHeight, int heightDiff, int toHeight, AnimUtils.Callback callback) {
        this.view = view;
        this.fromHeight = fromHeight;
        this.heightDiff = heightDiff;
        this.toHeight = toHeight;
        this.callback = callback;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // The int cast truncates each step: fromHeight 100, heightDiff 51 at interpolatedTime 0.5
        // gives 100 + (int) 25.5 = 125.
        view.getLayoutParams().height = fromHeight + (int) (heightDiff * interpolatedTime);
        view.requestLayout();

        if (interpolatedTime == 1f && view.getTag() != null) {
            // sets exact originally calculated result height
            view.getLayoutParams().height = toHeight;
            view.setTag(null);

            // A non-null callback must be an ExpandableLayout, or the cast throws
            // ClassCastException.
            if (callback != null) {
                // переключаем состояние раскрытия и снимаем флаг анимации
                ExpandableLayout layout = (ExpandableLayout) callback;
                layout.isExpanded = !layout.isExpanded;
                layout.isAnimation = false;
            }
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
