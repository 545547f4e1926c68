package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class TestFragmentBackClickListener implements View.OnClickListener {
    public final TestFragment f$0;

    public TestFragmentBackClickListener(TestFragment testFragment) {
        this.f$0 = testFragment;
    }

    @Override
    public final void onClick(View view) {
        TestFragment testFragment = this.f$0;
        // getActivity() is null once the fragment is detached. The click is then ignored instead
        // of throwing.
        if (testFragment.getActivity() != null) {
            testFragment.getActivity().onBackPressed();
        }
    }
}
