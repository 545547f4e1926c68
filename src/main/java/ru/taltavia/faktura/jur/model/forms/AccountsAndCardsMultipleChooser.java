/*
 * Holds the state of a multi-select account picker: its AccountsMultiChoiceControl host, the
 * selected products, the full product list and account restrictions, with no behaviour of its own.
 */
package ru.taltavia.faktura.jur.model.forms;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountRestriction;

public class AccountsAndCardsMultipleChooser {
    public AccountsMultiChoiceControl host;
    public List<Account> selectedProducts;
    public ArrayList<Account> productsList;
    public ArrayList<AccountRestriction> restrictions;

    public AccountsAndCardsMultipleChooser(AccountsMultiChoiceControl host) {
        this.host = host;
    }
}
