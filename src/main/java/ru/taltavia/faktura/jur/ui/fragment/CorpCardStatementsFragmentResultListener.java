/*
 * Fragment result listener that reads the statements filter from the returned Bundle and passes it
 * to the statements fragment's onFilter.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;

/**
 * Passes the filter returned by the filter screen to the statements fragment.
 */
public final class CorpCardStatementsFragmentResultListener implements FragmentResultListener {

    public final CorpCardStatementsFragment fragment;


    public CorpCardStatementsFragmentResultListener(CorpCardStatementsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // The request key is ignored; if the Bundle has no entry under this key, getParcelable
        // returns null and onFilter receives null.
        this.fragment.onFilter((CorpCardStatementsFilter) result.getParcelable("corp_card_statements_filter_key"));
    }
}
