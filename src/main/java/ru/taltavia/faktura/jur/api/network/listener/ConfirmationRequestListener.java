/*
 * On success, hides the keyboard and opens a ConfirmedFragment popup built from the stored
 * ConfirmationInfo. The bundle passed to setBundle is never read.
 */
package ru.taltavia.faktura.jur.api.network.listener;

import android.os.Bundle;

import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.fragment.DataDroidFragment;
import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Надстройка над {@link OverContentRequestListener} только для запросов,
 * требующих подтверждения операции.
 */
public abstract class ConfirmationRequestListener<Fragment extends DataDroidFragment>
		extends OverContentRequestListener<Fragment> {

	public ConfirmationInfo confirmationInfo;

	public ConfirmationRequestListener(Fragment fragment,
									   ConfirmationInfo confirmationInfo) {
		super(fragment);
		this.confirmationInfo = confirmationInfo;
	}

	@Override
	public void setBundle(Bundle bundle) {
		// The cast assumes the host is a MainActivity. A null activity, as for a detached
		// fragment, skips the popup and nothing is shown.
		MainActivity activity = (MainActivity) fragment.getActivity();
		if (activity != null) {
			UiUtils.hideKeyboard(activity);
			ConfirmedFragment confirmedFragment = new ConfirmedFragment();
			Bundle args = new Bundle();
			// The info is passed as a Parcelable fragment argument, which the framework keeps if
			// the dialog is recreated.
			args.putParcelable("info_key", confirmationInfo);
			confirmedFragment.setArguments(args);
			fragment.popupClick(confirmedFragment);
		}
	}
}
