/*
 * Fragment-result listener that passes the Filter carried in a result bundle on to the payments
 * tab fragment's onFilter.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.Filter;

public final class FilterResultListener implements FragmentResultListener {
    private final PaymentsTabFragment fragment;

    FilterResultListener(PaymentsTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // A result without "filter_key" reaches onFilter as null, and requestKey is not checked,
        // so any result delivered here is treated as a filter.
        fragment.onFilter((Filter) result.getParcelable("filter_key"));
    }
}
