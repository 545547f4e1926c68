/*
 * LiveData observer that drives the motions list from Resource updates. While the status is
 * LOADING it only marks the fragment busy. On any other status it clears that flag, stops the
 * swipe-refresh spinner and hides progress, then either hands the data to the adapter and the
 * fragment or passes the resource to handleErrors.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.MotionsList;
import ru.taltavia.faktura.jur.model.TurnoverTotalsList;
import ru.taltavia.faktura.jur.ui.adapter.MotionsAdapter;

public final class MotionsResourceObserver implements Observer {
  public MotionsResourceObserver(MotionsFragment operationEndlessFragment) {
    this.owner = operationEndlessFragment;
  }

  public final MotionsFragment owner;

  @Override
  public final void onChanged(Object o) {
    Resource resource = (Resource) o;
    if (resource.status == Resource.Status.LOADING) {
      owner.isLoading = true;
    } else {
      owner.isLoading = false;
      owner.swipeLayout.setRefreshing(false);
      owner.viewState.progressHide();
      if (resource.status == Resource.Status.SUCCESS) {
        MotionsList data = (MotionsList) resource.data;
        int partSize = resource.partSize;
        ArrayList turnoverTotals = data != null ? data.turnoverTotals : null;
        MotionsAdapter adapter = (MotionsAdapter) owner.recyclerView.getAdapter();
        // Totals are attached before setData runs; if the recycler has no adapter yet, they are
        // dropped.
        if (adapter != null) {
          TurnoverTotalsList totals = new TurnoverTotalsList();
          totals.addTotals(turnoverTotals);
          adapter.turnoverTotals = totals;
        }
        // A null payload still reaches setData, as null motions together with the part size.
        owner.setData(data != null ? data.motions : null, partSize);
      } else {
        owner.handleErrors(resource);
      }
    }
  }
}
