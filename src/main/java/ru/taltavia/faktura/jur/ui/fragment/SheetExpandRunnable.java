/*
 * Deferred task that moves the popup fragment's bottom sheet to its fully expanded state when run.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class SheetExpandRunnable implements Runnable {
    private final PopupFragment fragment;

    SheetExpandRunnable(PopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
