/*
 * Click handler for the email collection screen that runs the host activity's back handling on a
 * tap.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class GatherEmailBackClickListener implements View.OnClickListener {
    public final GatherEmailFragment fragment;

    public GatherEmailBackClickListener(GatherEmailFragment gatherEmailFragment) {
        this.fragment = gatherEmailFragment;
    }

    @Override
    public final void onClick(View view) {
        // Skipped when the fragment is detached and has no activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
