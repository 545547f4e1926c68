/*
 * Retry handler: re-sends each request in the fragment's list that ended with an error, then calls
 * addProgress once, even when none had failed.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.view.View;

import ru.taltavia.faktura.network.request.Request;

public final class DataDroidFragmentRetryClickListener implements View.OnClickListener {

    public final DataDroidFragment fragment;

    public DataDroidFragmentRetryClickListener(DataDroidFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Re-run every request that ended with an error
        for (Request request : fragment.requestList) {
            if (request.returnWithError) {
                // The error flag is cleared before execute, so the request no longer counts as
                // failed while it is re-sent.
                request.returnWithError = false;
                fragment.mRequestManager.execute(request);
            }
        }
        fragment.addProgress();
    }
}
