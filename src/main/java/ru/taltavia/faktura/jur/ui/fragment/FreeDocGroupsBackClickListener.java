/*
 * Click handler for the document groups screen that forwards a tap to the host activity's back
 * handling.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class FreeDocGroupsBackClickListener implements View.OnClickListener {
    public final FreeDocGroupsFragment fragment;

    public FreeDocGroupsBackClickListener(FreeDocGroupsFragment freeDocGroupsFragment) {
        this.fragment = freeDocGroupsFragment;
    }

    @Override
    public final void onClick(View view) {
        // Null once the fragment is detached, and the click is then a no-op.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
