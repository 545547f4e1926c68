package ru.taltavia.faktura.jur.map;

import android.view.View;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Passes the link to AppUtils.actionView with the app's current base activity, not the clicked view's
 * context.
 */
public final class MapPointPopupFragmentViewClickListener implements View.OnClickListener {
    public final String link;

    public MapPointPopupFragmentViewClickListener(String link) {
        this.link = link;
    }

    @Override
    public final void onClick(View view) {
        AppUtils.actionView(((FakturaApp) CoreApp.instance).getCurrentBaseActivity(), link);
    }
}
