/*
 * Click handler that passes a back press to the activity hosting the statements filter fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorpCardStatementsFilterBackClickListener implements View.OnClickListener {

    public final CorpCardStatementsFilterFragment fragment;


    public CorpCardStatementsFilterBackClickListener(CorpCardStatementsFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // getActivity() is null after the fragment detaches, so the check makes a late click do
        // nothing instead of throwing.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().onBackPressed();
        }
    }
}
