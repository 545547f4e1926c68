/*
 * Click handler that flips the adapter's hide-sum flag, saves the new value under
 * "is_hide_balance" in the keys preferences, and redraws the balance on each account page; the
 * flag, account list and pager it works on all belong to the adapter it was built with.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public final class AccountsPagerHideSumClickListener implements View.OnClickListener {
  public final MainPageFragment.AccountsPagerAdapter owner;

  public AccountsPagerHideSumClickListener(MainPageFragment.AccountsPagerAdapter owner) {
    this.owner = owner;
  }

  // Toggles balance visibility, stores it and updates every account page
  @Override
  public final void onClick(View view) {
    // XOR with true inverts the flag, so false becomes true and true becomes false.
    owner.isHideSum ^= true;
    FakturaApp.getKeysPrefs().edit().putBoolean("is_hide_balance", owner.isHideSum).apply();
    if (owner.accounts != null) {
      for (int i = 0; i < owner.accounts.size(); i++) {
        Account account = owner.accounts.get(i);
        String sum = NumberUtils.formatSumCur(account.saldo, account.getCurrencyCode());
        // Each page is found by a tag equal to its list index, and it receives both the formatted
        // sum and the new flag.
        owner.showHideSum(owner.fragment.accountPager.findViewWithTag(i), sum, owner.isHideSum);
      }
    }
  }
}
