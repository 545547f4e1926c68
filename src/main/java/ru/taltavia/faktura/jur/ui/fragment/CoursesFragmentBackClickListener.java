/*
 * Back button handler for the courses screen, forwarding a click to the host activity's
 * onBackPressed only while the fragment is attached to an activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class CoursesFragmentBackClickListener implements View.OnClickListener {

    public final CoursesFragment fragment;

    public CoursesFragmentBackClickListener(CoursesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
