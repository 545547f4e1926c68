/*
 * Amount field for a transfer between two currencies. It extends the text control with a spinner
 * that picks which currency the entered amount is in. The spinner's adapter is backed by the
 * two-slot objects array, with index 0 for the source currency and index 1 for the target, so the
 * selected position decides whether rounding comes from from or to. setCurrencyFrom() has to run
 * before setCurrencyTo(), because setCurrencyTo() decides spinner and postfix visibility from
 * objects[0] and reads from.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class TransferTextboxControl extends TextboxControl implements Currency.Host {
    public Currency from;
    public Currency to;
    public Callable spinnerCallable;
    public Spinner spinner;
    public String[] objects;

    public TransferTextboxControl(Context context) {
        super(context, null);
    }

    public TransferTextboxControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void findViews() {
        super.findViews();
        // Runs inside the superclass constructor; objects and spinner have no initializers, so
        // they keep these values. The adapter wraps this same array, so later writes to objects
        // appear after notifyDataSetChanged().
        objects = new String[]{"", ""};
        spinner = findViewById(R.id.transfer_spinner);

        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, objects);
        spinner.setAdapter(arrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Selections made before both currencies are set are ignored.
                if (from == null || to == null) {
                    return;
                }

                setRoundDecimals(position == 0 ? from.getRoundDecimals() : to.getRoundDecimals());
                if (spinnerCallable != null) {
                    spinnerCallable.methodToPass();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void setCurrencyFrom(Currency from) {
        objects[0] = from.code;
        this.from = from;
        postfix.setText(NumberUtils.formatCurrency(objects[0]));
    }

    public void setCurrencyTo(Currency to) {
        objects[1] = to.code;
        this.to = to;

        int roundDecimals;
        // While either code is empty, the spinner and the postfix stay hidden and the rounding is
        // left unchanged.
        if (TextUtils.isEmpty(objects[0]) || TextUtils.isEmpty(objects[1])) {
            spinner.setVisibility(GONE);
            postfix.setVisibility(GONE);
        } else {
            // Example: from and to both "USD" hides the spinner, shows the postfix set by
            // setCurrencyFrom() and rounds by from; different codes show the spinner and round by
            // the selected side.
            if (objects[0].equals(objects[1])
                    || (Currency.isRu(objects[0]) && Currency.isRu(objects[1]))) {
                spinner.setVisibility(GONE);
                postfix.setVisibility(VISIBLE);
                roundDecimals = from.getRoundDecimals();
            } else {
                spinner.setVisibility(VISIBLE);
                postfix.setVisibility(GONE);
                ((BaseAdapter) spinner.getAdapter()).notifyDataSetChanged();
                roundDecimals = spinner.getSelectedItemPosition() == 0 ? from.getRoundDecimals() : to.getRoundDecimals();
            }
            setRoundDecimals(roundDecimals);
        }
    }

    @Override
    public void setCurrency(Currency currency) {
        final int round;
        // A null currency hides and clears the postfix and falls back to 2 decimals.
        if (currency == null) {
            postfix.setVisibility(GONE);
            postfix.setText(null);
            round = 2;
        } else {
            postfix.setVisibility(VISIBLE);
            postfix.setText(NumberUtils.formatCurrency(currency.code));
            round = currency.getRoundDecimals();
        }
        setRoundDecimals(round);
    }

    public int getCalculatedRoundDecimals() {
        // Rounding of the side that is not selected, the other end of the conversion: position 0
        // (from chosen) gives to's rounding.
        return spinner.getSelectedItemPosition() == 0 ? to.getRoundDecimals() : from.getRoundDecimals();
    }

    public int getChosenRoundDecimals() {
        return spinner.getSelectedItemPosition() == 0 ? from.getRoundDecimals() : to.getRoundDecimals();
    }

    public String getSelectedCurrencyCode() {
        // Position 0 yields the from code, and 1 yields the to code.
        return objects[spinner.getSelectedItemPosition()];
    }

    public String getPostfixFrom() {
        return from.code;
    }

    public String getPostfixTo() {
        return to.code;
    }

    public void setSpinnerCallable(Callable spinnerCallable) {
        this.spinnerCallable = spinnerCallable;
    }
}
