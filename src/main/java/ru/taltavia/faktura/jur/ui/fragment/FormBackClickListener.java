/*
 * Click handler that routes a tap on the form screen to the host activity's back handling, unless
 * the fragment is detached.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class FormBackClickListener implements View.OnClickListener {
    public final FormFragment fragment;

    public FormBackClickListener(FormFragment formFragment) {
        this.fragment = formFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
