/*
 * LiveData observer that copies each emitted group-sign status into the payments fragment's
 * groupSignStatus field, so code reading that field later sees the latest value.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.Observer;

import ru.taltavia.faktura.jur.model.GroupSignStatus;

public final class GroupSignStatusObserver implements Observer<GroupSignStatus> {
    private final PaymentsFragment fragment;

    GroupSignStatusObserver(PaymentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(GroupSignStatus groupSignStatus) {
        this.fragment.groupSignStatus = groupSignStatus;
    }
}
