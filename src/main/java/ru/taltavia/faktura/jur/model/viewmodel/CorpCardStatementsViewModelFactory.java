/*
 * Lets ViewModelProvider build CorpCardStatementListViewModel, which has no no-argument
 * constructor, by passing in the account list held here. Only that exact class is accepted; every
 * other class raises IllegalArgumentException.
 */
package ru.taltavia.faktura.jur.model.viewmodel;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import ru.taltavia.faktura.jur.model.Account;

public class CorpCardStatementsViewModelFactory implements ViewModelProvider.Factory {

    public List<Account> accounts;

    public CorpCardStatementsViewModelFactory(List<Account> accounts) {
        this.accounts = accounts;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Uses equals, not isAssignableFrom, so a request for a subclass is rejected as well.
        if (modelClass.equals(CorpCardStatementListViewModel.class)) {
            return (T) new CorpCardStatementListViewModel(accounts);
        }
        throw new IllegalArgumentException("Unregistered ViewModel");
    }
}
