/*
 * Click listener that hands a tap to the host activity's back handling for a TestFragment, and
 * ignores the tap while the fragment has no activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class TestFragmentBackClickListener implements View.OnClickListener {
    public final TestFragment fragment;

    public TestFragmentBackClickListener(TestFragment testFragment) {
        this.fragment = testFragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
