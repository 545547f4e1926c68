/*
 * Dismisses the ConfirmedFragment on a tap, passing the value of isHasMoreInfo from its info.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.view.View;

public final class ConfirmedFragmentDismissClickListener implements View.OnClickListener {
    public final ConfirmedFragment fragment;

    public ConfirmedFragmentDismissClickListener(ConfirmedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.dismiss(this.fragment.info.isHasMoreInfo());
    }
}
