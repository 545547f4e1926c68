/*
 * Click handler that makes a tap on the document group screen act as the activity's back action,
 * while the fragment is attached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class FreeDocGroupBackClickListener implements View.OnClickListener {
    public final FreeDocGroupFragment fragment;

    public FreeDocGroupBackClickListener(FreeDocGroupFragment freeDocGroupFragment) {
        this.fragment = freeDocGroupFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
