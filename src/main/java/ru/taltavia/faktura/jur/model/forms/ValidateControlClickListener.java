/*
 * Toggles the validate control's hint between VISIBLE and GONE on click; when it becomes visible,
 * a scroll runnable is posted 100 ms later so it runs after the hint has been laid out.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.view.View;

public final class ValidateControlClickListener implements View.OnClickListener {

    private final ValidateControl control;

    public ValidateControlClickListener(ValidateControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        boolean isShown = control.hint.getVisibility() == View.VISIBLE;
        control.hint.setVisibility(isShown ? View.GONE : View.VISIBLE);
        if (!isShown) {
            control.hint.postDelayed(new ValidateControlScrollRunnable(control), 100);
        }
    }
}
