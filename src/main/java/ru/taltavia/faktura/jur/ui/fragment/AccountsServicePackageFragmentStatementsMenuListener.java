/*
 * Toolbar menu handler that opens a statements fragment for the owner's accounts when the
 * statements item is chosen. The accounts list is placed as a parcelable list in the new
 * fragment's argument bundle, and the owner's innerClick performs the transition.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class AccountsServicePackageFragmentStatementsMenuListener implements Toolbar.OnMenuItemClickListener {
    public final AccountsServicePackageFragment owner;

    public AccountsServicePackageFragmentStatementsMenuListener(AccountsServicePackageFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        final AccountsServicePackageFragment owner = this.owner;
        final boolean handled;
        if (item.getItemId() == R.id.statements_btn) {
            final ArrayList<Account> accounts = owner.accounts;
            final ServicePackageStatementsFragment fragment = new ServicePackageStatementsFragment();
            final Bundle args = new Bundle();
            // The receiving fragment must read the list under this exact key.
            args.putParcelableArrayList("json/getAccounts", accounts);
            fragment.setArguments(args);
            owner.innerClick(fragment);
            handled = true;
        } else {
            // For every other item, false reports the click as unhandled.
            handled = false;
        }
        return handled;
    }
}
