package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Shows or hides the error and updates the sign button on the group signing screen.
 */
public final class GroupSignStateRunnable implements Runnable {
    public final GroupSignFragment fragment;
    public final boolean showError;

    public GroupSignStateRunnable(GroupSignFragment groupSignFragment, boolean showError) {
        this.fragment = groupSignFragment;
        this.showError = showError;
    }

    @Override
    public final void run() {
        GroupSignFragment groupSignFragment = this.fragment;
        boolean showError = this.showError;
        // 0 is View.VISIBLE and 8 is View.GONE.
        groupSignFragment.error.setVisibility(showError ? 0 : 8);
        // The button is enabled only with no error and at least one payment.
        groupSignFragment.signButton.setEnabled(!showError && !groupSignFragment.payments.isEmpty());
    }
}
