package ru.taltavia.faktura.jur.model.forms;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;

/**
 * A form control that shows the client's accounts; AccountsRequestHelper fills it once the accounts
 * and their restrictions are loaded.
 */
public interface AccountsView {

    /**
     * @param requestMode whether a form without payment accounts must be refused
     * @throws NoPayAccountsException when no account can pay and requestMode forbids that
     */
    void setAccountsInfo(ArrayList<Account> accounts, ArrayList<AccountRestriction> restrictions,
                         boolean requestMode) throws NoPayAccountsException;
}
