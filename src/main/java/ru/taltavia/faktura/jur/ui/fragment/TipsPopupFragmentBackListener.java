/*
 * Click listener for TipsPopupFragment that sends the tap to the host activity's back handling,
 * and does nothing once the fragment has no activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class TipsPopupFragmentBackListener implements View.OnClickListener {
    public final TipsPopupFragment fragment;

    public TipsPopupFragmentBackListener(TipsPopupFragment tipsPopupFragment) {
        this.fragment = tipsPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
