package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class TipsPopupFragmentBackListener implements View.OnClickListener {
    public final TipsPopupFragment f$0;

    public TipsPopupFragmentBackListener(TipsPopupFragment tipsPopupFragment) {
        this.f$0 = tipsPopupFragment;
    }

    @Override
    public final void onClick(View view) {
        TipsPopupFragment tipsPopupFragment = this.f$0;
        // Skipped when the fragment is detached, since getActivity() then returns null.
        if (tipsPopupFragment.getActivity() != null) {
            tipsPopupFragment.getActivity().onBackPressed();
        }
    }
}
