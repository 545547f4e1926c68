/*
 * Takes a SelectItem chosen elsewhere, records it among the search fragment's recent searches
 * through editRecentSearch with flag true, then tells the fragment its content changed.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.forms.SelectItem;

public final class SearchByServerResultListener implements FragmentResultListener {
    private final SearchByServerFragment fragment;

    SearchByServerResultListener(SearchByServerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // The recent list is edited before onContentChanged runs, so that callback sees the new
        // entry. A missing "recent" entry is passed on as null.
        fragment.editRecentSearch((SelectItem) result.getParcelable("recent"), true);
        fragment.onContentChanged();
    }
}
