/*
 * Forwards every checked-state change to the checkbox control's change event, whichever button
 * fired and whatever its new state.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.widget.CompoundButton;

public final class CheckboxControlCheckedListener implements
        CompoundButton.OnCheckedChangeListener {

    private final CheckboxControl control;

    public CheckboxControlCheckedListener(CheckboxControl control) {
        this.control = control;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        control.onChangeEvent();
    }
}
