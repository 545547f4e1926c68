/*
 * When run, switches the courses popup's bottom sheet to BottomSheetBehavior.STATE_EXPANDED;
 * sheetBehavior is read at run time, so it must be set by then.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class CoursesPopupFragmentExpandRunnable implements Runnable {

    public final CoursesPopupFragment fragment;

    public CoursesPopupFragmentExpandRunnable(CoursesPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
