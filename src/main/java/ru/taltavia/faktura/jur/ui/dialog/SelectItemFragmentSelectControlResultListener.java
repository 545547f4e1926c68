/*
 * Switches SelectItemFragment to another select control when a fragment result carries that
 * control's view id under "id". It looks up the control in the activity, installs the control's
 * adapter on the list, and updates the button and toolbar title for it.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentResultListener;

public final class SelectItemFragmentSelectControlResultListener implements FragmentResultListener {
    public final SelectItemFragment fragment;

    public SelectItemFragmentSelectControlResultListener(SelectItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // A missing "id" reads as 0.
        int id = bundle.getInt("id");
        // Switch the list to another select control
        if (id != fragment.getSelectControlId()) {
            // The view found must implement SelectItemFragment.Listener, or the cast fails.
            SelectItemFragment.Listener listener = fragment.selectControl = (SelectItemFragment.Listener) fragment.requireActivity()
                    .findViewById(id);
            fragment.recyclerView.setAdapter(fragment.adapter = listener.getAdapter(fragment));
            fragment.button.setVisibility(fragment.isSomethingSelected() && fragment.isMultipleChoiceEnabled ? View.VISIBLE : View.GONE);
            fragment.toolbar.setTitle(fragment.selectControl.getTitle());
        }
    }
}
