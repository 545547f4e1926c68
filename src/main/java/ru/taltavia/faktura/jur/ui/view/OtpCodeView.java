/*
 * Shows a one-time code as a row of digit cells fed by a hidden EditText. The field takes the real
 * keyboard input, and every text change is copied character by character into the cells that
 * setupCodeView inflates. setupCodeView must run before input matters, because it builds the
 * cells, caps the input length at the cell count and stores the listener. When the code fills
 * every cell, or the keyboard's send action fires with enough digits, the code goes to the
 * listener (cast to ConfirmFragment) and the keyboard is hidden.
 */
package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class OtpCodeView extends FrameLayout implements TextWatcher, TextView.OnEditorActionListener {

    public interface OtpCodeListener {
    }

    public EditText editText;
    public LinearLayout digitsLayout;
    public OtpCodeListener listener;

    public OtpCodeView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        editText = new EditText(context);
        // A height of one pixel and a text size of zero keep the field almost invisible while it
        // can still take focus and input. The digit cells, added after it and so drawn above it,
        // show the text instead.
        editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setTextSize(0f);
        editText.setMaxLines(1);
        editText.setHint(R.string.reconfirmation_hint);
        editText.addTextChangedListener(this);
        editText.setOnEditorActionListener(this);
        addView(editText);

        digitsLayout = new LinearLayout(context, attrs, 0);
        digitsLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(digitsLayout);


        if (isInEditMode()) {
            // In the layout editor a six-cell preview is built with no listener, so nothing is
            // sent.
            setupCodeView(6, null);
        }
    }

    /**
     * State 1 enables the cell and state 2 activates it. State 0, or any other value, leaves the
     * cell disabled and not activated.
     */
    public static void setDigitViewState(View v, int state) {
        v.setEnabled(state == 1);
        v.setActivated(state == 2);
    }

    @Override
    public void afterTextChanged(Editable s) {
        String code = s.toString();
        final int len = code.length();

        for (int i = 0; i < digitsLayout.getChildCount(); ++i) {
            TextView digitText = (TextView) digitsLayout.getChildAt(i);
            if (i < len) {
                digitText.setText(String.valueOf(code.charAt(i)));
            } else {
                digitText.setText(null);
            }
            // Cells up to and including index len are enabled and later ones are disabled. With
            // six cells and "123", cells 0 to 3 are enabled, cell 3 being the next to fill, and
            // cells 4 and 5 are disabled.
            setDigitViewState(digitText, i > len ? 0 : 1);
        }

        // The length filter keeps len from exceeding the cell count, so this fires exactly when
        // the last cell is filled. With zero cells the len > 0 check means it never fires.
        if (len > 0 && len == digitsLayout.getChildCount()) {
            if (listener != null) {
                // The listener must be a ConfirmFragment, or this cast throws ClassCastException.
                ConfirmFragment fragment = (ConfirmFragment) listener;
                fragment.sendVerificationCode(code);
                UiUtils.hideKeyboard(fragment.getActivity());
            }
        }

    }

    /**
     * Narrows the cells when they do not fit the view's width: each cell with its margins then
     * takes an equal share of the width.
     */
    public void applyCurrentLayoutForViewWidth() {
        int count = digitsLayout.getChildCount();
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (count == 0 || available <= 0) {
            return;
        }
        // With a width of 300, no padding and six cells, the share is 50. Cells with margins of 4
        // and 4 may then be at most 42 wide. Cells are only ever narrowed, never widened, and a
        // negative width is clamped to 0.
        int share = available / count;
        for (int i = 0; i < count; i++) {
            View cell = digitsLayout.getChildAt(i);
            MarginLayoutParams params = (MarginLayoutParams) cell.getLayoutParams();
            int width = share - params.leftMargin - params.rightMargin;
            if (cell.getWidth() > width) {
                params.width = Math.max(0, width);
                cell.setLayoutParams(params);
            }
        }
    }

    public String getCode() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            String code = getCode();
            // Unlike afterTextChanged, any code at least as long as the cell count is sent. With
            // zero cells, any text, even empty, is sent.
            if (listener != null && code.length() >= digitsLayout.getChildCount()) {
                ConfirmFragment fragment = (ConfirmFragment) listener;
                fragment.sendVerificationCode(code);
                UiUtils.hideKeyboard(fragment.getActivity());
            }
        }
        // Returning true consumes every editor action, not only send.
        return true;
    }

    public void setupCodeView(int codeLength, OtpCodeListener listener) {
        digitsLayout.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < codeLength; ++i) {
            // Inflating with digitsLayout as root attaches the new cell, so it becomes child i.
            inflater.inflate(R.layout.otp_code_digit_view, digitsLayout);
            View view = digitsLayout.getChildAt(i);
            // Only the first cell starts enabled, marking where input begins.
            setDigitViewState(view, i > 0 ? 0 : 1);
        }

        if (codeLength > 0) {
            InputFilter[] inputFilters = {new InputFilter.LengthFilter(codeLength)};
            editText.setFilters(inputFilters);
        } else {
            // With no cells, the view widens to its parent and the hidden field becomes a visible,
            // centred 24sp entry. getLayoutParams must already be set here, as it is once the view
            // has been added to a parent.
            getLayoutParams().width = LayoutParams.MATCH_PARENT;
            requestLayout();
            editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            editText.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        // The listener is stored last, and a null listener turns off sending.
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}
