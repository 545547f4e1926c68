package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;
import android.widget.PopupWindow;

/**
 * One step of a tip tour: the popup layout shown at an anchor view. The host inflates layoutId
 * into tipWindow, shows it below the anchor (showAsDropDown) or at gravity in the window, and
 * tells the listener about Next and dismissal.
 */
public class TipView {
    public final View anchorView;
    public final int layoutId;
    public final NextListener listener;
    public final int stepNumber;
    public final int maxSteps;
    public final boolean showAsDropDown;
    public final int gravity;
    public PopupWindow tipWindow;

    public TipView(View anchorView, int layoutId, NextListener listener, int stepNumber, int maxSteps,
                   boolean showAsDropDown, int gravity) {
        this.anchorView = anchorView;
        this.layoutId = layoutId;
        this.listener = listener;
        this.stepNumber = stepNumber;
        this.maxSteps = maxSteps;
        this.showAsDropDown = showAsDropDown;
        this.gravity = gravity;
    }

    public interface NextListener {
        /**
         * @param step   the step just closed, counted from 1
         * @param isLast true when the tour ends with this step
         */
        void onNext(int step, boolean isLast);

        void onDismiss();
    }
}
