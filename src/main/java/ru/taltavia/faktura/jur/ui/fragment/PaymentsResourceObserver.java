/*
 * Observer that maps load results onto the payments fragment's UI state. A LOADING status only
 * sets isLoading. Any other status clears isLoading, stops the swipe refresh and hides the
 * progress indicator, then passes the data to setData on SUCCESS or the whole resource to
 * handleErrors otherwise.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.Observer;

import java.util.List;

import ru.taltavia.faktura.jur.api.network.Resource;

public final class PaymentsResourceObserver implements Observer<Resource> {
    private final PaymentsFragment fragment;

    PaymentsResourceObserver(PaymentsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Resource resource) {
        if (resource.status == Resource.Status.LOADING) {
            this.fragment.isLoading = true;
        } else {
            this.fragment.isLoading = false;
            this.fragment.swipeLayout.setRefreshing(false);
            this.fragment.viewState.progressHide();
            if (resource.status == Resource.Status.SUCCESS) {
                // data is cast to a raw List, and partSize is passed along with it.
                this.fragment.setData(
                        (List) resource.data,
                        resource.partSize
                );
            } else {
                this.fragment.handleErrors(resource);
            }
        }
    }
}
