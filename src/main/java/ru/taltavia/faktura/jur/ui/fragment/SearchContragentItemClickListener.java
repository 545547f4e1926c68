package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class SearchContragentItemClickListener implements View.OnClickListener {
    private final SearchContragentFragment$2 owner;

    SearchContragentItemClickListener(SearchContragentFragment$2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Passes null as the item. The clicked view is not used.
        owner.fragment.onItemClick(null);
    }
}
