/*
 * Deferred task that triggers back navigation in the activity hosting the web view client's
 * fragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;

public final class WebViewBackRunnable implements Runnable {
    private final RestorePasswordWebViewFragment.WebViewClientWithBackUrl client;

    WebViewBackRunnable(RestorePasswordWebViewFragment.WebViewClientWithBackUrl client) {
        this.client = client;
    }

    @Override
    public void run() {
        // The host activity must be a MainActivity for this cast to succeed, and a detached
        // fragment gives null, in which case the back press is skipped.
        BaseActivity activity = (MainActivity) client.fragment.getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
