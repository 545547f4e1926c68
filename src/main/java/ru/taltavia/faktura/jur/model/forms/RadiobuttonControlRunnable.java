/*
 * Selects the first child of the control's radio group when run; the group must already hold at
 * least one child, or getChildAt(0) returns null.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.widget.RadioGroup;

public final class RadiobuttonControlRunnable implements Runnable {
    private final RadiobuttonControl control;

    public RadiobuttonControlRunnable(RadiobuttonControl control) {
        this.control = control;
    }

    @Override
    public final void run() {
        RadioGroup radioGroup = control.radioGroup;
        radioGroup.check(radioGroup.getChildAt(0).getId());
    }
}
