/*
 * Click handler that passes a back press to the activity hosting the motions fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CorpCardMotionsBackClickListener implements View.OnClickListener {

    public final CorpCardMotionsFragment fragment;


    public CorpCardMotionsBackClickListener(CorpCardMotionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // getActivity() returns null once the fragment is detached, so a late click does nothing
        // instead of throwing.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().onBackPressed();
        }
    }
}
