/*
 * Click handler that turns a tap into a back press on the activity hosting the owner fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class AboutAppFragmentBackClickListener implements View.OnClickListener {
    public final AboutAppFragment owner;

    public AboutAppFragmentBackClickListener(AboutAppFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The call is skipped when the fragment is detached and has no activity.
        if(owner.getActivity() != null){
            owner.getActivity().onBackPressed();
        }
    }
}
