/*
 * Click handler that turns a tap on the filter screen into the activity's back action.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

public final class FilterBackClickListener implements View.OnClickListener {
    public final FilterFragment fragment;

    public FilterBackClickListener(FilterFragment filterFragment) {
        this.fragment = filterFragment;
    }

    @Override
    public final void onClick(View view) {
        // A detached fragment returns null here, and the click is then ignored.
        if (fragment.getActivity() != null) {
            fragment.getActivity().onBackPressed();
        }
    }
}
