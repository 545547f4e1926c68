package ru.taltavia.faktura.jur.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Error line under a form field. While an error is shown its text is also the view's tag, which
 * is how hasError checks are made; with no error the hint (if any) is shown, else the view is gone.
 */
public class ErrorTextView extends AppCompatTextView {
    public CharSequence errorHint;

    public ErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showError(String error) {
        setTag(error);
        setText(error);
        setTextColor(UiUtils.ERROR_COLOR);
        setVisibility(View.VISIBLE);
    }

    public void hideError() {
        setTag(null);
        showHint();
    }

    /**
     * Sets the text shown while there is no error; null removes it.
     */
    public void setErrorHint(CharSequence hint) {
        errorHint = hint;
        if (getTag() == null) {
            showHint();
        }
    }

    private void showHint() {
        setText(errorHint);
        setTextColor(UiUtils.SECONDARY_TEXT);
        setVisibility(errorHint == null ? View.GONE : View.VISIBLE);
    }
}
