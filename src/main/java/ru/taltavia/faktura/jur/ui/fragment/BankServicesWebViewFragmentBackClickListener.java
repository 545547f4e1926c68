/*
 * Click handler that forwards a tap to the hosting activity as a back press while the owner
 * fragment is attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class BankServicesWebViewFragmentBackClickListener implements View.OnClickListener {
    public final BankServicesWebViewFragment owner;

    public BankServicesWebViewFragmentBackClickListener(BankServicesWebViewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // A null activity means the fragment is detached.
        if(owner.getActivity() != null){
            owner.getActivity().onBackPressed();
        }
    }
}
