/*
 * Reacts to focus changes on a date field. Gaining focus shows the date-format hint and posts a
 * UiUtilsShowKeyboardRunnable for the field. Losing focus clears the hint.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;
import android.widget.EditText;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.utils.UiUtilsShowKeyboardRunnable;

public final class CorporateCardsFilterCardPeriodFocusListener implements View.OnFocusChangeListener {

    public final EditText editText;

    public CorporateCardsFilterCardPeriodFocusListener(EditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            editText.setHint(R.string.filter_date_format);
            int accentColor = UiUtils.ACCENT_COLOR;
            editText.requestFocus();
            // Posted rather than run at once, so it runs from the view's message queue after this
            // focus change has been handled.
            editText.post(new UiUtilsShowKeyboardRunnable(editText));
        } else {
            editText.setHint(null);
        }
    }
}
