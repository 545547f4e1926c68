package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Blocks the pull-to-refresh gesture while the motion layout is not at its start state.
 */
public final class CorpCardMotionsChildScrollUpCallback implements
    SwipeRefreshLayout.OnChildScrollUpCallback {

    public final MotionLayout motionLayout;


    public CorpCardMotionsChildScrollUpCallback(MotionLayout motionLayout) {
        this.motionLayout = motionLayout;
    }

    /**
     * True tells SwipeRefreshLayout the child can still scroll up, so the pull does not start. Any
     * progress other than exactly 0 counts, including mid-transition.
     */
    @Override
    public final boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
        return this.motionLayout.getProgress() != 0.0;
    }
}
