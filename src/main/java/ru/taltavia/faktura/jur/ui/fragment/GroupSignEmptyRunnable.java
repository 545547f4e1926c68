/*
 * Runnable that puts the group signing screen into its empty state. The view state shows the
 * group_sign_empty text, and the header and sign button are hidden.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class GroupSignEmptyRunnable implements Runnable {
    public final GroupSignFragment fragment;

    public GroupSignEmptyRunnable(GroupSignFragment groupSignFragment) {
        this.fragment = groupSignFragment;
    }

    @Override
    public final void run() {
        fragment.viewState.setEmptyShow(R.string.group_sign_empty);
        fragment.header.setVisibility(View.GONE);
        fragment.signButton.setVisibility(View.GONE);
    }
}
