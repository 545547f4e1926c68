/*
 * Runnable that shows or hides the group signing error and sets whether signing is allowed.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class GroupSignStateRunnable implements Runnable {
    public final GroupSignFragment fragment;
    public final boolean showError;

    public GroupSignStateRunnable(GroupSignFragment groupSignFragment, boolean showError) {
        this.fragment = groupSignFragment;
        this.showError = showError;
    }

    @Override
    public final void run() {
        fragment.error.setVisibility(showError ? View.VISIBLE : View.GONE);
        // Enabled only with no error and at least one payment. For example, showError false with
        // no payments still disables it.
        fragment.signButton.setEnabled(!showError && !fragment.payments.isEmpty());
    }
}
