/*
 * Dialog handler that deletes the document shown in the popup. It builds a DeleteFreeDocRequest
 * for its id, attaches the fragment's DELETE confirm listener and sends it through the fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.DialogInterface;

import ru.taltavia.faktura.jur.api.network.request.DeleteFreeDocRequest;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.network.request.Request;

public final class FreeDocDeleteConfirmListener implements DialogInterface.OnClickListener {
    public final FreeDocPopupFragment fragment;

    public FreeDocDeleteConfirmListener(FreeDocPopupFragment freeDocPopupFragment) {
        this.fragment = freeDocPopupFragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button routed here deletes, since which is not checked.
        Request request = new DeleteFreeDocRequest(fragment.freeDoc.id);
        request.listener = fragment.getConfirmListener(Action.DELETE);
        fragment.sendRequest(request);
    }
}
