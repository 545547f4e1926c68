package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.Objects;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.ui.adapter.CardMotionsAdapter;

/**
 * Each emitted value must be an ArrayList, or the cast throws ClassCastException.
 */
public final class CardMotionsChangedObserver implements Observer {
    public final CardMotionsAdapter f$0;

    public CardMotionsChangedObserver(CardMotionsAdapter cardMotionsAdapter) {
        this.f$0 = cardMotionsAdapter;
    }

    @Override
    public final void onChanged(Object obj) {
        CardMotionsAdapter cardMotionsAdapter = this.f$0;
        Objects.requireNonNull(cardMotionsAdapter);
        // The whole list is replaced, so a full notifyDataSetChanged is used instead of item
        // updates.
        cardMotionsAdapter.list = AppUtils.addAll(null, (ArrayList) obj, null);
        cardMotionsAdapter.notifyDataSetChanged();
    }
}
