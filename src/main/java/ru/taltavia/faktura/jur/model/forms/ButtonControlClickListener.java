/*
 * Handles clicks on a form button: only the SEARCH action type does anything, building a search
 * fragment from the control's action, hint, search type and id and handing it to the control's
 * fragment.
 */
package ru.taltavia.faktura.jur.model.forms;

import android.view.View;

import ru.taltavia.faktura.jur.ui.fragment.SearchItemFragment;

public final class ButtonControlClickListener implements View.OnClickListener {

    private final ButtonControl control;

    public ButtonControlClickListener(ButtonControl control) {
        this.control = control;
    }

    @Override
    public final void onClick(View v) {
        ButtonControl.ACTION_TYPE actionType = control.actionType;
        if (actionType == ButtonControl.ACTION_TYPE.SEARCH) {
            SearchItemFragment f = SearchItemFragment.newInstance
                    (control.action, control.hint, control.searchType, control.getId());

            control.fragment.innerClick(f);
        }
    }
}
