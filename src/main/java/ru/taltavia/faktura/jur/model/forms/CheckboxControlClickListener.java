/*
 * On click, toggles the checkbox control unless stealNextAction() returns true, in which case the
 * click is consumed without toggling.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.view.View;

public final class CheckboxControlClickListener implements View.OnClickListener {

    private final CheckboxControl control;

    public CheckboxControlClickListener(CheckboxControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        if (!control.stealNextAction()) {
            control.toggle();
        }
    }
}
