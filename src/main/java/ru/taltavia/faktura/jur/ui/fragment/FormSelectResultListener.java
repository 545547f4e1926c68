/*
 * Passes a selection screen's result to the form by giving the control id and the chosen
 * SelectItem from the bundle to FormFragment.onItemClick. A missing "controlId" arrives as 0.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.forms.SelectItem;

public final class FormSelectResultListener implements FragmentResultListener {
    public final FormFragment fragment;

    public FormSelectResultListener(FormFragment formFragment) {
        this.fragment = formFragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        fragment.onItemClick(bundle.getInt("controlId"), (SelectItem) bundle.getParcelable("selectItem"));
    }
}
