/*
 * Observer that swaps each newly observed value into a CardMotionsAdapter as its list and then has
 * the adapter redraw.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Objects;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.adapter.CardMotionsAdapter;

public final class CardMotionsChangedObserver implements Observer {
    public final CardMotionsAdapter adapter;

    public CardMotionsChangedObserver(CardMotionsAdapter cardMotionsAdapter) {
        this.adapter = cardMotionsAdapter;
    }

    @Override
    public final void onChanged(Object value) {
        Objects.requireNonNull(adapter);
        // The observed value is cast to ArrayList, so a value of any other type fails here before
        // the adapter is touched.
        adapter.list = AppUtils.addAll(null, (ArrayList) value, null);
        // The whole list was replaced, so every row is refreshed rather than only the changed
        // ones.
        adapter.notifyDataSetChanged();
    }
}
