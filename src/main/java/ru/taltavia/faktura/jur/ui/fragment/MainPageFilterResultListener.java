/*
 * Fragment-result listener that reads the Filter parcelable stored under "filter_key" in the
 * result bundle and passes it to the main page's onFilter; the request key is not checked.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.model.Filter;

public final class MainPageFilterResultListener implements FragmentResultListener {
  public MainPageFilterResultListener(MainPageFragment owner) {
    this.owner = owner;
  }

  public final MainPageFragment owner;

  @Override
  public final void onFragmentResult(String reqKey, Bundle bundle) {
    this.owner.onFilter((Filter) bundle.getParcelable("filter_key"));
  }

}
