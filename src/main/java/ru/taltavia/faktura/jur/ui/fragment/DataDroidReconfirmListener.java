/*
 * Handles the reconfirmation result by taking the new code and the saved request from the result
 * bundle. It swaps the request's "verificationCode" parameter for the new code and hands the
 * request back to the fragment to send again. When the bundle holds no request, nothing is sent.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentResultListener;

import java.util.Iterator;

import ru.taltavia.faktura.network.request.Parameter;
import ru.taltavia.faktura.network.request.Request;

public final class DataDroidReconfirmListener implements FragmentResultListener {
    public final DataDroidFragment fragment;

    public DataDroidReconfirmListener(DataDroidFragment dataDroidFragment) {
        this.fragment = dataDroidFragment;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle bundle) {
        // Null when the bundle has no "reconfirm_code" entry, and it is appended as-is in that
        // case too.
        String verificationCode = bundle.getString("reconfirm_code");
        Request request = (Request) bundle.getParcelable("reconfirm_request");
        if (request != null) {
            // Replace the first previous verification code with the new one
            if (!TextUtils.isEmpty("verificationCode")) {
                Iterator<Parameter> it = request.parameters.iterator();
                while (it.hasNext()) {
                    Parameter next = it.next();
                    if ("verificationCode".equals(next.name)) {
                        request.parameters.remove(next);
                        // Stopping right after the removal drops only the first match and never
                        // advances the iterator past a change made through the collection.
                        break;
                    }
                }
            }
            request.appendParameter("verificationCode", verificationCode);
            fragment.sendRequest(request);
        }
    }
}
