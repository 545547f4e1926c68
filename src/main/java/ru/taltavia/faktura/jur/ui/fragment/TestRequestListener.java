/*
 * Reports request results for TestFragment as alert dialogs built on the fragment's activity. A
 * failed request shows the generic server error text. A bundle passed to setBundle has its
 * "saved_bundle_data" string shown as the message.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;

import ru.taltavia.faktura.jur.api.network.listener.NotVisibleRequestListener;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.request.Request;

public class TestRequestListener extends NotVisibleRequestListener {

    private final TestFragment fragment;

    public TestRequestListener(TestFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onError(Request request) {
        // The activity is fetched when the callback runs, not when the listener is created.
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage(R.string.error_server).show();
    }

    @Override
    public void setBundle(Bundle bundle) {
        // If the key is absent, the dialog is shown with a null message.
        String data = bundle.getString("saved_bundle_data");
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setMessage(data).show();
    }
}
