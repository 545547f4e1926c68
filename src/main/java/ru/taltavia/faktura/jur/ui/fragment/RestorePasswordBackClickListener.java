/*
 * Back button handler for the password restore web view screen that hands the tap to the host
 * activity's back handling.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class RestorePasswordBackClickListener implements View.OnClickListener {

    private final RestorePasswordWebViewFragment fragment;

    RestorePasswordBackClickListener(RestorePasswordWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // Skipped once the fragment is detached from its activity.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
