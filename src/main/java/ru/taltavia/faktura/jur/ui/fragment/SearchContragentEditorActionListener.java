/*
 * Keyboard action handler for the contragent search field: on the search action it clears focus
 * from the search input, then runs the search with the field's current text and flag true.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class SearchContragentEditorActionListener implements TextView.OnEditorActionListener {
    private final SearchContragentFragment fragment;

    SearchContragentEditorActionListener(SearchContragentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            fragment.searchInputLayout.clearFocus();
            fragment.onSearchTextChanged(
                    textView.getText().toString(),
                    true
            );
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs, including after a search.
        return false;
    }
}
