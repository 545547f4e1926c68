/*
 * Click handler that hands a tap on the inn check screen to the host activity's back handling,
 * unless detached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class InnCheckBackClickListener implements View.OnClickListener {
    public final InnCheckFragment fragment;

    public InnCheckBackClickListener(InnCheckFragment innCheckFragment) {
        this.fragment = innCheckFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
