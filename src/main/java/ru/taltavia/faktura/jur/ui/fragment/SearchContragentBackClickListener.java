/*
 * Back button handler for the contragent search screen that hands the tap to the host activity's
 * back handling.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class SearchContragentBackClickListener implements View.OnClickListener {

    private final SearchContragentFragment fragment;

    SearchContragentBackClickListener(SearchContragentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Skipped once the fragment is detached from its activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
