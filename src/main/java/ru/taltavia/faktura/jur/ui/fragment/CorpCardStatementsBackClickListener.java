/*
 * Click handler that passes a back press to the activity hosting the statements fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorpCardStatementsBackClickListener implements View.OnClickListener {

    public final CorpCardStatementsFragment fragment;


    public CorpCardStatementsBackClickListener(CorpCardStatementsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // getActivity() returns null once the fragment is detached, so a click arriving then is
        // ignored rather than throwing.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().onBackPressed();
        }
    }
}
