/*
 * Turns a tap on the back control into the activity's back press. If the fragment has no activity,
 * the tap does nothing.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

public final class SelectItemFragmentBackClickListener implements View.OnClickListener {
    public final SelectItemFragment fragment;

    public SelectItemFragmentBackClickListener(SelectItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().onBackPressed();
        }
    }
}
