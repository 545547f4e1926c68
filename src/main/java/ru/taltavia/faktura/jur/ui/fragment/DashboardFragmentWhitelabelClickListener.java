/*
 * Opens the AML screen from the dashboard and logs a main_page_whitelabelaccount analytics event.
 * The event's status parameter is the name of the ScoreStatus given at construction.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.View;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.ScoreStatus;

public final class DashboardFragmentWhitelabelClickListener implements View.OnClickListener {

    public final DashboardFragment fragment;
    public final ScoreStatus status;

    public DashboardFragmentWhitelabelClickListener(DashboardFragment fragment, ScoreStatus status) {
        this.fragment = fragment;
        this.status = status;
    }

    @Override
    public final void onClick(View v) {
        fragment.innerClick(new AMLFragment());
        Bundle params = new Bundle();
        // Logged after the screen is opened, using the status fixed when this listener was
        // created.
        params.putString("status", status.name);
        AppUtils.logEvent("main_page_whitelabelaccount", params);
    }
}
