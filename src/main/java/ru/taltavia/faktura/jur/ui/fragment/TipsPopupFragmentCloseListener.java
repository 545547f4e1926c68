/*
 * Close button listener for TipsPopupFragment that dismisses it through the host activity's back
 * handling, and does nothing when the fragment is detached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class TipsPopupFragmentCloseListener implements View.OnClickListener {
    public final TipsPopupFragment fragment;

    public TipsPopupFragmentCloseListener(TipsPopupFragment tipsPopupFragment) {
        this.fragment = tipsPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
