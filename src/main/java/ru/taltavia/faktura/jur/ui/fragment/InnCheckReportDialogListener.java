/*
 * Dialog handler that asks for the client report URL for the fragment's inn, with true as the
 * second argument. An UrlReportListener receives the reply.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.DialogInterface;

import ru.taltavia.faktura.jur.api.network.request.GetClientUrlReportRequest;
import ru.taltavia.faktura.network.request.Request;

public final class InnCheckReportDialogListener implements DialogInterface.OnClickListener {
    public final InnCheckFragment fragment;

    public InnCheckReportDialogListener(InnCheckFragment innCheckFragment) {
        this.fragment = innCheckFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The inn is read when the button is pressed, not when this listener is built.
        Request request = new GetClientUrlReportRequest(fragment.inn, true);
        request.listener = new InnCheckFragment.UrlReportListener(fragment);
        fragment.sendRequest(request);
    }
}
