/*
 * A display-only form control that shows its default value as clickable HTML text and reports the
 * view's text as its value. It never fails validation and ignores read-only changes.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class TextControl extends ValidateControl {
    public TextView value;

    public TextControl(Context context) {
        super(context, null, 0);
    }

    @Override
    public int getLayout() {
        return R.layout.form_text;
    }

    @Override
    public void findViews() {
        value = findViewById(R.id.value);
    }

    @Override
    public String getValue() {
        // The value is read back from the view rather than from defValue.
        return value.getText().toString();
    }

    @Override
    public String getDisplayValue() {
        return getValue();
    }

    @Override
    public View getFocusableView() {
        return value;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public void setDefValue(String value) {
        this.defValue = value;
        // A null or empty default leaves the view's existing text untouched.
        if (value != null && !value.isEmpty()) {
            UiUtils.setClickableHtmlText(this.value, value);
        }
    }

    @Override
    public void setReadOnly(boolean readOnly) {

    }

    @Override
    public boolean validate() {
        return true;
    }
}
