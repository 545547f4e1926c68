/*
 * Click handler that forwards a tap to the owner fragment's activity as a back press.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ChangePasswordFragmentBackClickListener implements View.OnClickListener {
    public final ChangePasswordFragment owner;

    public ChangePasswordFragmentBackClickListener(ChangePasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // This check skips the call once the fragment is detached.
        if(owner.getActivity() != null){
            owner.getActivity().onBackPressed();
        }
    }
}
