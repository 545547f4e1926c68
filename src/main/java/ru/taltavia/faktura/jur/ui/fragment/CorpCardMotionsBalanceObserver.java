/*
 * LiveData observer that writes the balance string into the balance text view, with its fractional
 * part styled. It hides the icon as soon as a non-empty balance arrives.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

/**
 * Shows the loaded balance; the icon is visible only while there is no balance.
 */
public final class CorpCardMotionsBalanceObserver implements Observer {

    public final View view;

    public final ImageView icon;


    public CorpCardMotionsBalanceObserver(View view, ImageView icon) {
        this.view = view;
        this.icon = icon;
    }

    @Override
    public final void onChanged(Object value) {
        // The observed value must be a String (or null); any other type throws ClassCastException
        // here.
        String balance = (String) value;
        ((TextView) this.view.findViewById(R.id.balance))
            .setText(NumberUtils.setFractionSpan(balance, R.style.Fractional_Medium, 0));
        // Both null and "" leave the icon visible; any other text hides it.
        this.icon.setVisibility(balance != null && !balance.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
