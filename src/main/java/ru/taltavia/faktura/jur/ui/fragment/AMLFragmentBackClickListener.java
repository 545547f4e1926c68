/*
 * Click handler that forwards a tap to the back-press handling of the activity hosting the owner
 * fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class AMLFragmentBackClickListener implements View.OnClickListener {
    public final AMLFragment owner;

    public AMLFragmentBackClickListener(AMLFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // A detached fragment has no activity, so the tap is ignored.
        if(owner.getActivity() != null){
            owner.getActivity().onBackPressed();
        }
    }
}
