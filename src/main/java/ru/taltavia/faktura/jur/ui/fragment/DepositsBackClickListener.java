/*
 * Click handler that sends a tap on the deposits screen to the host activity's back handling.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class DepositsBackClickListener implements View.OnClickListener {
    public final DepositsFragment fragment;

    public DepositsBackClickListener(DepositsFragment depositsFragment) {
        this.fragment = depositsFragment;
    }

    @Override
    public final void onClick(View view) {
        // Skipped when the fragment has no activity, as after it is detached.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
