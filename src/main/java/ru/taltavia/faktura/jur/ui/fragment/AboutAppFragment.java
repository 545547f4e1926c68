/*
 * Builds the about screen: a version label, link rows and a licenses row, all of which use this
 * fragment as their click listener. The personal-policy row is hidden when its URL string is
 * empty. onClick dispatches by view id. It either opens one of the configured URL strings through
 * AppUtils.actionView or shows a LicensesDialogFragment as a child dialog.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import de.psdev.licensesdialog.LicensesDialogFragment;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public class AboutAppFragment extends BaseFragment implements View.OnClickListener {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, @Nullable Bundle savedInstanceState) {
		View mainView = inflater.inflate(R.layout.fragment_about_app, container, false);

		((TextView) mainView.findViewById(R.id.version))
				.setText("2.9.1");

		mainView.findViewById(R.id.bank_faktura_site_view).setOnClickListener(this);
		mainView.findViewById(R.id.faktura_site_view).setOnClickListener(this);
		mainView.findViewById(R.id.cft_site_view).setOnClickListener(this);
		mainView.findViewById(R.id.privacy_policy_view).setOnClickListener(this);
		mainView.findViewById(R.id.personal_policy_view).setOnClickListener(this);
		mainView.findViewById(R.id.license_agreements_view).setOnClickListener(this);

		// An empty bank_personal_policy_url resource hides the row as GONE, so the
		// personal_policy_view case in onClick is reachable only when that URL is non-empty.
		boolean isPersonalPolicyEnabled = !TextUtils.isEmpty(getString(R.string.bank_personal_policy_url));
		mainView.findViewById(R.id.personal_policy_view)
				.setVisibility(isPersonalPolicyEnabled ? View.VISIBLE : View.GONE);
		Toolbar toolbar = mainView.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener($ -> {
			if (getActivity() != null) {
				getActivity().onBackPressed();
			}
		});
		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyBottomInset(mainView.findViewById(R.id.scroll_view));
		return mainView;
	}

	@Override
	public void onClick(View view) {
		FragmentActivity activity = getActivity();
		// Every URL branch passes the activity to actionView, so a click that arrives after detach
		// is ignored rather than run with null.
		if (activity == null) return;
		switch (view.getId()) {
			case R.id.bank_faktura_site_view:
				AppUtils.actionView(activity, getString(R.string.bank_faktura_site));
				break;
			case R.id.faktura_site_view:
				AppUtils.actionView(activity, getString(R.string.faktura_site));
				break;
			case R.id.cft_site_view:
				AppUtils.actionView(activity, getString(R.string.cft_site));
				break;
			case R.id.privacy_policy_view:
				AppUtils.actionView(activity, getString(R.string.privacy_policy_site));
				break;
			case R.id.personal_policy_view:
				AppUtils.actionView(activity, getString(R.string.bank_personal_policy_url));
				break;
			case R.id.license_agreements_view: {
				// argument keys read by LicensesDialogFragment
				LicensesDialogFragment licensesDialog = new LicensesDialogFragment();
				Bundle arguments = new Bundle();
				// The notices come from the notices raw resource. They are shown without full
				// license texts, and the dialog library's own license is added to the list.
				arguments.putInt("ARGUMENT_NOTICES_XML_ID", R.raw.notices);
				arguments.putBoolean("ARGUMENT_FULL_LICENSE_TEXT", false);
				arguments.putBoolean("ARGUMENT_INCLUDE_OWN_LICENSE", true);
				arguments.putInt("ARGUMENT_THEME_XML_ID", 0);
				arguments.putInt("ARGUMENT_DIVIDER_COLOR", 0);
				arguments.putBoolean("ARGUMENT_USE_APPCOMPAT", false);
				licensesDialog.setArguments(arguments);
				// The dialog is shown through the child fragment manager, so it belongs to this
				// fragment rather than to the activity. No tag is given.
				licensesDialog.show(getChildFragmentManager(), null);
				break;
			}
		}
	}
}
