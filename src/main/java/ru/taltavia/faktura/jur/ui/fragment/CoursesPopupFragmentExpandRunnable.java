package ru.taltavia.faktura.jur.ui.fragment;

/**
 * Expands the popup's bottom sheet when run; sheetBehavior must already be set.
 */
public final class CoursesPopupFragmentExpandRunnable implements Runnable {

    public final CoursesPopupFragment fragment;

    public CoursesPopupFragmentExpandRunnable(CoursesPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // 3 is the expanded bottom sheet state
        fragment.sheetBehavior.setState(3);
    }
}
