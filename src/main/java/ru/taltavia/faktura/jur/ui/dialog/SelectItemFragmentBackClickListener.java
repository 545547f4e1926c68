package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

public final class SelectItemFragmentBackClickListener implements View.OnClickListener {
    public final SelectItemFragment f$0;

    public SelectItemFragmentBackClickListener(SelectItemFragment selectItemFragment) {
        this.f$0 = selectItemFragment;
    }

    @Override
    public final void onClick(View view) {
        // getActivity() returns null once the fragment is detached; the check keeps a late click
        // from throwing.
        if (this.f$0.getActivity() != null) {
            this.f$0.getActivity().onBackPressed();
        }
    }
}
