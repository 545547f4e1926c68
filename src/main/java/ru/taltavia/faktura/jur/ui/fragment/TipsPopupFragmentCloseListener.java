package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

/**
 * Close behaves exactly like back: both leave the popup through the activity's back handling.
 */
public final class TipsPopupFragmentCloseListener implements View.OnClickListener {
    public final TipsPopupFragment f$0;

    public TipsPopupFragmentCloseListener(TipsPopupFragment tipsPopupFragment) {
        this.f$0 = tipsPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        TipsPopupFragment tipsPopupFragment = this.f$0;
        if (tipsPopupFragment.getActivity() != null) {
            tipsPopupFragment.getActivity().onBackPressed();
        }
    }
}
