/*
 * Shows the popup explaining how the white account works when the info button of the AML list is
 * tapped. Title, text and subtext come from the AML fragment's string resources, with the subtext
 * formatted using the current bank's name. They are packed into a HelpInfo and shown in an
 * InfoPopupFragment through the fragment's popupClick.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.HelpInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.AMLFragment;
import ru.taltavia.faktura.jur.ui.fragment.AMLInfoClickListener;
import ru.taltavia.faktura.jur.ui.fragment.InfoPopupFragment;

public final class HelpInfoClickListener implements View.OnClickListener {
    public final AMLAdapter.InfoClickListener listener;

    public HelpInfoClickListener(AMLAdapter.InfoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View view) {
        // The cast holds only for AMLInfoClickListener; any other InfoClickListener throws
        // ClassCastException.
        AMLFragment amlFragment = ((AMLInfoClickListener) this.listener).fragment;
        // Fragment.getString needs the fragment attached to a context; a tap while it is detached
        // throws IllegalStateException.
        String title = amlFragment.getString(R.string.how_white_account_works);
        String text = amlFragment.getString(R.string.white_account_explanation_text);
        // The name of BanksHelper.getCurrentBank() fills the subtext's format argument.
        String subtext = amlFragment.getString(R.string.white_account_explanation_subtext, BanksHelper.getCurrentBank().name);
        HelpInfo helpInfo = new HelpInfo(title, text, subtext);
        InfoPopupFragment popupFragment = new InfoPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("info_key", helpInfo);
        popupFragment.setArguments(bundle);
        amlFragment.popupClick(popupFragment);
    }
}
