/*
 * Click handler that calls the owner's onItemClick with null, so no specific item is passed,
 * whichever view was tapped.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class SearchContragentItemClickListener implements View.OnClickListener {
    private final SearchContragentFragment owner;

    SearchContragentItemClickListener(SearchContragentFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.onItemClick(null);
    }
}
