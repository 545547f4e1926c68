/*
 * Click handler that asks the activity hosting the owner fragment to process a back press.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CalendarBookerFragmentBackClickListener implements View.OnClickListener {
    public final CalendarBookerFragment owner;

    public CalendarBookerFragmentBackClickListener(CalendarBookerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // A detached fragment has no activity, so nothing happens.
        if(owner.getActivity() != null){
            owner.getActivity().onBackPressed();
        }
    }
}
