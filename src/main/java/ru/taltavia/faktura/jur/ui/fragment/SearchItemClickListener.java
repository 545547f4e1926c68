/*
 * Click handler that calls the search item fragment's onItemClick with null, passing no specific
 * item for the tapped view.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class SearchItemClickListener implements View.OnClickListener {
    private final SearchItemFragment fragment;

    SearchItemClickListener(SearchItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onItemClick(null);
    }
}
