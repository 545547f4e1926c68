/*
 * Checkbox form field: a CompoundButton inside a clickable container, whose value is
 * "true"/"false" and whose display text is the localized yes/no. setDefValue parses defaults.
 * setReadOnly either disables the button or wires container clicks and check changes to
 * onChangeEvent. It always validates, and it implements Checkable by delegating to the button.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class CheckboxControl extends ValidateControl implements Checkable {

    public View container;
    public CompoundButton compoundButton;

    public CheckboxControl(Context context) {
        super(context, null, 0);
    }

    @Override
    public int getLayout() {
        return R.layout.form_checkbox;
    }

    @Override
    public void findViews() {
        container = findViewById(R.id.container);
        compoundButton = container.findViewById(R.id.value);
    }

    @Override
    public void setDefValue(String defValue) {
        this.defValue = defValue;
        // An empty default leaves the current state untouched.
        if (!TextUtils.isEmpty(defValue)) {
            boolean checked = Boolean.valueOf(defValue);
            // Besides "true" (any case), a number within 0.0001 of 1 also checks the box: "1"
            // checks it, "0" does not.
            if (!checked) {
                double d = 1 - NumberUtils.parseDouble(defValue, 0.0);
                checked = d >= -0.0001 && d <= 0.0001;
            }
            compoundButton.setChecked(checked);
        }
    }

    @Override
    public String getValue() {
        return String.valueOf(compoundButton.isChecked());
    }

    @Override
    public String getDisplayValue() {
        return compoundButton.isChecked() ? getContext().getString(R.string.yes) : getContext().getString(R.string.no);
    }

    @Override
    public boolean isReadOnly() {
        return !compoundButton.isEnabled();
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        if (readOnly) {
            // Read-only clears the container background and disables the button; listeners set
            // earlier are not removed.
            container.setBackgroundResource(0);
            compoundButton.setEnabled(false);
        } else {
            container.setOnClickListener(v -> toggle());
            compoundButton.setOnCheckedChangeListener((buttonView, isChecked) -> onChangeEvent());
        }
    }

    @Override
    public View getFocusableView() {
        return container;
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public boolean isChecked() {
        return compoundButton.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        compoundButton.setChecked(checked);
    }

    @Override
    public void toggle() {
        compoundButton.toggle();
    }

    /**
     * This replaces the listener that setReadOnly(false) installed, so onChangeEvent no longer
     * fires from check changes.
     */
    public void setListener(CompoundButton.OnCheckedChangeListener listener) {
        compoundButton.setOnCheckedChangeListener(listener);
    }
}
