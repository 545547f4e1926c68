/*
 * Click handler for the deposit details screen that forwards a tap to the host activity's back
 * handling, or does nothing once the fragment is detached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class DepositPropsBackClickListener implements View.OnClickListener {
    public final DepositPropsFragment fragment;

    public DepositPropsBackClickListener(DepositPropsFragment depositPropsFragment) {
        this.fragment = depositPropsFragment;
    }

    @Override
    public final void onClick(View view) {
        // getActivity() is null once the fragment has left its activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
