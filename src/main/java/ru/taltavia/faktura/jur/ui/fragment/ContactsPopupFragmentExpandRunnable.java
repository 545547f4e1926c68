/*
 * Runnable that moves the owner's bottom sheet to the expanded state when run.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class ContactsPopupFragmentExpandRunnable implements Runnable {
    public final ContactsPopupFragment owner;

    public ContactsPopupFragmentExpandRunnable(ContactsPopupFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // sheetBehavior must be set on the owner before this runs, or the call fails.
        owner.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
