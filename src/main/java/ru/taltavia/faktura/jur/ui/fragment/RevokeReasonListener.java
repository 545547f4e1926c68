/*
 * Handles the revoke reason result: it reads the "revokeReason" string, sends a revoke request for
 * the popup's current operation with a listener created for the REVOKE action, and then sets
 * isCommissionReady.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentResultListener;

import ru.taltavia.faktura.jur.api.network.request.RevokePayment;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.network.request.Request;

public final class RevokeReasonListener implements FragmentResultListener {
    private final OperationPopupFragment fragment;

    RevokeReasonListener(OperationPopupFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
        // A bundle without this key yields null, which is passed to RevokePayment unchanged.
        String revokeReason = result.getString("revokeReason");
        Request request = new RevokePayment(fragment.operation.id, revokeReason);
        request.listener = fragment.createListener(Action.REVOKE);
        fragment.sendRequest(request);
        fragment.isCommissionReady = true;
    }
}
