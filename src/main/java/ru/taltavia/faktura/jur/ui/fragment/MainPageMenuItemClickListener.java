/*
 * Toolbar menu handler that opens the filter screen for the main page: on the filter button it
 * puts the fragment's current Filter, or a new one, into a FilterFragment's arguments and shows it
 * through innerClick.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public final class MainPageMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
  public final MainPageFragment owner;

  public MainPageMenuItemClickListener(MainPageFragment owner) {
    this.owner = owner;
  }

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    boolean handled;
    if (menuItem.getItemId() == R.id.filter_btn) {
      Filter filter = owner.filter;
      handled = true;
      // With no filter set yet, a fresh Filter(true) is given the fragment's currency, so the
      // filter screen starts from that currency.
      if (filter == null) {
        Currency currency = owner.currency;
        filter = new Filter(true);
        filter.currency = currency;
      }
      Fragment filterFragment = new FilterFragment();
      Bundle bundle = new Bundle();
      // This is the same key that MainPageFilterResultListener reads the result back from.
      bundle.putParcelable("filter_key", filter);
      filterFragment.setArguments(bundle);
      owner.innerClick(filterFragment);
    } else {
      // Any other menu item is reported as not consumed.
      handled = false;
    }
    return handled;
  }
}
