/*
 * Collapses or expands a container control on click. Each click flips the collapsed flag and
 * refreshes the views; on expanding, every child control is shown, measured at the parent's width
 * and grown from zero height to its measured height while fading in.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import ru.taltavia.faktura.jur.ui.animation.AnimUtils;

public final class ContainerControlClickListener implements View.OnClickListener {
    private final ContainerControl control;

    public ContainerControlClickListener(ContainerControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        control.isCollapsed = !control.isCollapsed;
        control.updateViews();
        if (!control.isCollapsed) {
            for (int i = 0; i < control.controls.size(); i++) {
                ValidateControl control = this.control.controls.get(i);
                // grow the child from zero to its measured height while fading it in
                control.setVisibility(View.VISIBLE);
                // The height spec is UNSPECIFIED so getMeasuredHeight gives the child's full
                // natural height, used as the animation's end value; the exact parent width makes
                // text wrap as it will after layout.
                control.measure(
                        View.MeasureSpec.makeMeasureSpec(((View) control.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                control.setAlpha(0.0F);
                AnimUtils.fade(control, false, false, 300L);
                ValueAnimator animator = ValueAnimator.ofInt(0, control.getMeasuredHeight());
                animator.setDuration(AnimUtils.SHORT_DURATION);
                animator.setInterpolator(AnimUtils.DECELERATE_INTERPOLATOR);
                animator.addUpdateListener(animation -> {
                    control.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                    control.requestLayout();
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Restores wrap-content so the child can resize later instead of staying
                        // pinned at the last animated pixel height.
                        control.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        control.requestLayout();
                    }
                });
                animator.start();
            }
        }
    }
}
