/*
 * Handles a refresh result by showing the pull-to-refresh indicator and discarding loaded cards,
 * accounts and account balance data. It then requests accounts and card data again.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class CorporateCardsFragmentRefreshResultListener implements FragmentResultListener {

    public final CorporateCardsFragment fragment;

    public CorporateCardsFragmentRefreshResultListener(CorporateCardsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // Drop cached data and reload everything
        fragment.swipeLayout.setRefreshing(true);
        // Everything is cleared before either request is issued, so nothing loaded earlier is
        // still held when the new requests start.
        fragment.cards = null;
        fragment.accounts = null;
        fragment.balanceModel.accountData.clear();
        fragment.requestAccounts(false);
        fragment.requestData();
    }
}
