/*
 * Holds a GroupSignStatus in LiveData created with the model; the class loads nothing, so callers
 * must set the value.
 */
package ru.taltavia.faktura.jur.model.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ru.taltavia.faktura.jur.model.GroupSignStatus;

@SuppressWarnings("WeakerAccess")
public class GroupSignStatusViewModel extends ViewModel {
    public final MutableLiveData<GroupSignStatus> liveData = new MutableLiveData<>();
}
