/*
 * Click handler that passes a tap on the document list screen to the host activity's back
 * handling, or ignores it when detached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class FreeDocListBackClickListener implements View.OnClickListener {
    public final FreeDocListFragment fragment;

    public FreeDocListBackClickListener(FreeDocListFragment freeDocListFragment) {
        this.fragment = freeDocListFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
