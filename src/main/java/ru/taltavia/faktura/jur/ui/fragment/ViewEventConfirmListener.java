package ru.taltavia.faktura.jur.ui.fragment;

import android.content.DialogInterface;

import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.ViewDocumentsRequest;

/**
 * Dialog button handler that sends the prepared documents request only once the user confirms.
 */
public final class ViewEventConfirmListener implements DialogInterface.OnClickListener {
    public final DataDroidFragment f$0;
    public final ViewDocumentsRequest f$1;
    public final OverContentRequestListener f$2;

    public ViewEventConfirmListener(DataDroidFragment dataDroidFragment,
            ViewDocumentsRequest viewDocumentsRequest, OverContentRequestListener overContentRequestListener) {
        this.f$0 = dataDroidFragment;
        this.f$1 = viewDocumentsRequest;
        this.f$2 = overContentRequestListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DataDroidFragment dataDroidFragment = this.f$0;
        ViewDocumentsRequest viewDocumentsRequest = this.f$1;
        OverContentRequestListener overContentRequestListener = this.f$2;
        // The listener is attached just before sending, so the response goes to the given
        // over-content listener.
        viewDocumentsRequest.listener = overContentRequestListener;
        dataDroidFragment.sendRequest(viewDocumentsRequest);
    }
}
