/*
 * LiveData observer that puts the card balance into one text view, with its fraction styled, or a
 * placeholder when there is no balance.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.widget.TextView;

import androidx.lifecycle.Observer;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

/**
 * Shows the loaded balance or a placeholder while there is none.
 */
public final class CorpCardPopupBalanceObserver implements Observer {

    public final TextView view;


    public CorpCardPopupBalanceObserver(TextView view) {
        this.view = view;
    }

    @Override
    public final void onChanged(Object value) {
        String balance = (String) value;
        // Both null and "" take the placeholder branch instead of being formatted.
        if (balance != null && !balance.isEmpty()) {
            this.view.setText(NumberUtils.setFractionSpan(balance, R.style.Fractional_Medium, 0));
        } else {
            this.view.setText("\u2022 \u2022 \u2022");
        }
    }
}
