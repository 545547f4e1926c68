/*
 * Passes the bank name and BIC chosen in the bank filter dialog back to the map filter screen.
 * Either value is null if its key is missing.
 */
package ru.taltavia.faktura.jur.map;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

public final class MapFilterFragmentBankSelectedListener implements FragmentResultListener {
    public final MapFilterFragment fragment;

    public MapFilterFragmentBankSelectedListener(MapFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        fragment.onBankSelected(bundle.getString("bank_name"), bundle.getString("bank_bic"));
    }
}
