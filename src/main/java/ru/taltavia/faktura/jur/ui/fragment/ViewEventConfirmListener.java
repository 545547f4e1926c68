/*
 * Dialog button listener that attaches a response listener to a ViewDocumentsRequest and then
 * sends that request through a DataDroidFragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.DialogInterface;

import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.ViewDocumentsRequest;

public final class ViewEventConfirmListener implements DialogInterface.OnClickListener {
    public final DataDroidFragment fragment;
    public final ViewDocumentsRequest request;
    public final OverContentRequestListener listener;

    public ViewEventConfirmListener(DataDroidFragment dataDroidFragment,
            ViewDocumentsRequest viewDocumentsRequest, OverContentRequestListener overContentRequestListener) {
        this.fragment = dataDroidFragment;
        this.request = viewDocumentsRequest;
        this.listener = overContentRequestListener;
    }

    /**
     * The which argument is ignored, so any dialog button this listener is set on sends the
     * request.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The listener is set on the same request object before it is sent, so sendRequest
        // receives a request that already carries where its result should go.
        request.listener = listener;
        fragment.sendRequest(request);
    }
}
