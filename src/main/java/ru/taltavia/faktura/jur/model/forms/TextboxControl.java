/*
 * Text input form control built on an EditText inside a TextInputLayout, with an optional sum mode
 * that formats amounts. The input type and length limit come either from XML attributes in the
 * constructor or from a Field in setField(). While the control is editable it listens to its own
 * EditText for focus and text changes. The updating flag keeps formatSum() and reformatSumInput()
 * from re-entering those listeners, and oldValue holds the text seen on focus gain, so losing
 * focus fires onChangeEvent() only if the text changed. validate() picks a field type from the sum
 * flag and the input type, then passes the current value to Validator.
 */
package ru.taltavia.faktura.jur.model.forms;

import static ru.taltavia.faktura.chat.AppUtils.formatSum;
import static ru.taltavia.faktura.chat.AppUtils.reformatSumInput;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class TextboxControl extends ValidateControl implements TextWatcher, View.OnFocusChangeListener {
    public TextInputLayout inputLayout;
    public EditText value;
    public TextView postfix;
    /**
     * Set while this class rewrites the EditText text itself; afterTextChanged() and
     * onFocusChange() return early while it is true.
     */
    public boolean updating;
    /**
     * Value from getValue() captured when the EditText gains focus; null when no focus session is
     * open.
     */
    public String oldValue;
    /**
     * Spaces before the decimal point in the text as it was just before the latest edit, filled by
     * beforeTextChanged().
     */
    public int countSpaces;
    public boolean digitOnly;
    public boolean sum;
    /**
     * When true, every text edit fires onChangeEvent() at once instead of waiting for focus loss.
     */
    public boolean onChangeEventImmediately;

    /**
     * Decimal places passed to the sum formatters; set to 2 after the superclass constructor
     * returns, since field initializers run after super().
     */
    public int roundDecimals = 2;

    public TextboxControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        // findViews() already ran inside the superclass constructor, so inputLayout and value are
        // set here; those fields have no initializers, so the values assigned during super() are
        // kept.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ValidateControl, 0, 0);

        if (inputLayout != null) {
            String hint = array.getString(R.styleable.ValidateControl_fieldName);
            if (!TextUtils.isEmpty(hint)) {
                inputLayout.setHint(hint);
            }

            sum = array.getBoolean(R.styleable.ValidateControl_sum, false);
            digitOnly = array.getBoolean(R.styleable.ValidateControl_digitOnly, false);
            // sum wins over digitOnly: a sum accepts a decimal point, while digitOnly accepts
            // whole digits only.
            if (sum) {
                value.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            } else if (digitOnly) {
                value.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Zero or a missing attribute leaves the EditText without a length filter.
            int maxLength = array.getInt(R.styleable.ValidateControl_maxLength, 0);
            if (maxLength > 0) {
                setMaxLength(maxLength);
            }
        }

        array.recycle();
    }

    @Override
    public void findViews() {
        inputLayout = findViewById(R.id.value_input_layout);
        value = findViewById(R.id.value);
        postfix = findViewById(R.id.postfix);
    }

    @Override
    public int getLayout() {
        return R.layout.form_edit_text;
    }

    public void setMaxLength(int length) {
        // Replaces every existing input filter on the EditText with a single length filter.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        value.setFilters(FilterArray);
    }

    public String getHint() {
        CharSequence hint = inputLayout.getHint();
        return hint == null ? null : hint.toString();
    }

    public void setOnChangeEventImmediately(boolean onChangeEventImmediately) {
        this.onChangeEventImmediately = onChangeEventImmediately;
    }

    @Override
    public void setField(Field field) {
        final int type;
        // Overwrites any sum flag read from XML; COUNTERBOX also gets a decimal keyboard, but
        // without sum formatting.
        sum = field.type == Field.Type.SUM;
        if (sum || field.type == Field.Type.COUNTERBOX) {
            type = InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER;
        } else if (digitOnly || field.inputType == Field.InputType.DIGIT) {
            type = InputType.TYPE_CLASS_NUMBER;
        } else if (field.inputType == Field.InputType.EMAIL) {
            type = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT;
        } else {
            // -1 marks no match, which leaves the input type set by the layout or the constructor.
            type = -1;
        }
        if (type != -1) {
            value.setInputType(type);
        }

        if (field.maxLength > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(field.maxLength);
            value.setFilters(FilterArray);

        }
        if (inputLayout != null) {
            inputLayout.setHint(field.name);
        }
        // super.setField() calls setReadOnly(field.readOnly), which attaches the listeners when
        // the field is editable.
        super.setField(field);

        // Only MULTILINE_TEXT fields may wrap over several lines.
        value.setSingleLine(field.inputType != Field.InputType.MULTILINE_TEXT);
    }

    @Override
    public void setName(int resId) {
        inputLayout.setHint(getContext().getResources().getText(resId));
    }

    @Override
    public void setReadOnly(boolean readOnly) {
        final boolean enable = !readOnly;
        if (divider != null) {
            divider.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
        // Read-only disables the EditText, and isReadOnly() reads that enabled state back.
        value.setFocusableInTouchMode(enable);
        value.setEnabled(enable);

        if (enable) {
            value.setOnFocusChangeListener(this);

            // Removing before adding keeps a single registration when setReadOnly(false) runs more
            // than once, for example from the constructor and again from setField().
            value.removeTextChangedListener(this);
            value.addTextChangedListener(this);
        }
    }

    @Override
    public boolean isReadOnly() {
        return !value.isEnabled();
    }

    public void setRoundDecimals(int round) {
        // The same value is a no-op, so the text is not reformatted.
        if (round != roundDecimals) {
            roundDecimals = round;

            // Mirrors what the listeners do in the current state: reformatSumInput() while focused
            // as in afterTextChanged, formatSum(..., 1, ...) as on focus loss.
            if (value.hasFocus()) {
                // открываем редактирование
                reformatSumInput(value, roundDecimals, countSpaces);
            } else {
                // закрываем редактирование
                formatSum(value, 1, roundDecimals);
            }
        }
    }

    @Override
    public boolean validate() {
        // Example: sum on gives CURRENCYBOX; a decimal-number input type without sum, as set for
        // COUNTERBOX, gives COUNTERBOX; digits-only or text input gives TEXT.
        final Field.Type formType;
        if (sum) {
            formType = Field.Type.CURRENCYBOX;
        } else if (value.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
            formType = Field.Type.COUNTERBOX;
        } else {
            formType = Field.Type.TEXT;
        }

        final String error;
        // Read-only, hidden or validator-less controls skip validation and count as valid; the
        // last argument is true only for a whole-digits input type.
        if (checkValidators()) {
            error = Validator.validate(getContext(), validators, getValue(), formType,
                    value.getInputType() == InputType.TYPE_CLASS_NUMBER);
        } else {
            error = null;
        }

        if (TextUtils.isEmpty(error)) {
            // Clearing the error keeps the accent divider while the EditText is focused.
            hideError(value.hasFocus());
            return true;
        } else {
            showError(error);
            return false;
        }
    }

    @Override
    public void setDefValue(String value) {
        defValue = value;
        if (!TextUtils.isEmpty(value)) {
            // Multi-line read-only values are rendered as clickable HTML; single-line or editable
            // values as plain text.
            if (this.value.getMaxLines() == 1 || this.value.isEnabled()) {
                this.value.setText(value);
            } else {
                UiUtils.setClickableHtmlText(this.value, value);
            }
            // Empty or null values leave the current text untouched and skip formatting.
            if (sum || this.value.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)) {
                formatSum(this.value, 1, roundDecimals);
            }
        }
    }

    public void setValue(String value) {
        if (TextUtils.isEmpty(value)) {
            // Empty input clears the text directly, because setDefValue() ignores empty values.
            this.value.setText(null);
        } else {
            setDefValue(value);
        }
        // While the user is editing, the cursor moves to the end and the change event waits for
        // focus loss; otherwise the event fires now.
        if (!this.value.isFocused()) {
            onChangeEvent();
        } else {
            this.value.setSelection(this.value.getText().length());
        }
    }

    @Override
    public boolean isChildrenFocused() {
        return value.isFocused();
    }

    @Override
    public boolean isChildrenFocusable() {
        return getVisibility() == View.VISIBLE && value.isFocusable() && value.isEnabled();
    }

    @Override
    public String getValue() {
        String ret = value.getText().toString();
        // Sum text carries group spaces from formatting, so they are dropped: "1 234.50" becomes
        // "1234.50".
        if (sum && !TextUtils.isEmpty(ret)) {
            ret = ret.replace(" ", "");
        }
        return ret;
    }

    public String getDisplayValue() {
        return getValue();
    }

    @Override
    public View getFocusableView() {
        return value;
    }

    @Override
    public boolean changeEventOnFocusLosing() {
        // updating blocks nested calls while formatSum() rewrites the text.
        if (!updating) {
            updating = true;
            if (sum) {
                formatSum(value, 1, roundDecimals);
            }
            updating = false;
            // Example: focus gained on "100" and left on "150" fires onChangeEvent(); left on
            // "100", it just restores the divider and clears oldValue.
            if (oldValue != null && !oldValue.equals(getValue())) {
                return onChangeEvent();
            } else {
                hideAccent();
                oldValue = null;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // The IME action is set on every focus gain, before the updating check, so it follows
            // which later controls are focusable at that moment.
            setImeOptions(value);
            if (updating) {
                return;
            }
            setAccent();
            updating = true;
            oldValue = getValue();
            if (sum) {
                // On focus gain the sum is reformatted with second argument 2, unlike the 1 used
                // on focus loss.
                formatSum(value, 2, roundDecimals);
            }
            updating = false;

        } else {
            changeEventOnFocusLosing();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Counts spaces up to the first '.', e.g. "1 234 567.89" gives 2. reformatSumInput()
        // receives this count from the text before the change.
        countSpaces = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
                countSpaces++;
            }
            if (s.charAt(i) == '.') {
                break;
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Ignores the text changes made by reformatSumInput() or formatSum() themselves.
        if (updating) {
            return;
        }
        updating = true;
        if (sum) {
            reformatSumInput(value, roundDecimals, countSpaces);
        }
        updating = false;
        // Runs after updating is cleared, so the change event sees the reformatted text.
        if (onChangeEventImmediately) {
            onChangeEvent();
        }
    }
}
