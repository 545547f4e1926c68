/*
 * Passes statementId to StateHistoryViewModel, which has no no-argument constructor, when
 * ViewModelProvider asks for one. Only that exact class is built; any other class throws
 * IllegalArgumentException.
 */
package ru.taltavia.faktura.jur.model.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public class StateHistoryViewModelFactory implements ViewModelProvider.Factory {

    public long statementId;

    public StateHistoryViewModelFactory(long statementId) {
        this.statementId = statementId;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // ViewModelProvider calls create only when it has no stored instance. The constructor's
        // request therefore runs once per owner, not on every lookup.
        if (modelClass.equals(StateHistoryViewModel.class)) {
            return (T) new StateHistoryViewModel(statementId);
        }
        throw new IllegalArgumentException("Unregistered ViewModel");
    }
}
