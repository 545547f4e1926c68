/*
 * Click handler that asks the owner fragment's activity to handle a back press.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class ContactsFragmentBackClickListener implements View.OnClickListener {
    public final ContactsFragment owner;

    public ContactsFragmentBackClickListener(ContactsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The call is skipped when the fragment has no activity.
        if(owner.getActivity() != null){
            owner.getActivity().onBackPressed();
        }
    }
}
