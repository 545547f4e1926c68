/*
 * Click handler that gives the document types screen's tap to the activity's back action.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class FreeDocTypesBackClickListener implements View.OnClickListener {
    public final FreeDocTypesFragment fragment;

    public FreeDocTypesBackClickListener(FreeDocTypesFragment freeDocTypesFragment) {
        this.fragment = freeDocTypesFragment;
    }

    @Override
    public final void onClick(View view) {
        // Nothing happens when the fragment has no activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
