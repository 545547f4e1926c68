/*
 * Handles toolbar menu clicks on the dashboard. Only the chat item is acted on, opening a
 * ChatFragment for the current bank and organization.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class DashboardFragmentMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

    public final DashboardFragment fragment;

    public DashboardFragmentMenuItemClickListener(DashboardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.chat_item) {
            long currentBankId = BanksHelper.getCurrentBankId();
            Organization currentOrganization = BanksHelper.getCurrentOrganization();
            // Without a current organization, ChatFragment.newInstance receives the bank id with a
            // null inn and a null name.
            String inn = currentOrganization != null ? currentOrganization.inn : null;
            String name = currentOrganization != null ? currentOrganization.name : null;
            fragment.innerClick(ChatFragment.newInstance(currentBankId, inn, name));
            // Returning true marks the click as consumed. Any other item id returns false, so it
            // is reported as not handled.
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }
}
