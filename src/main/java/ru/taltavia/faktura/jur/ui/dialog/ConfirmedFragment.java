/*
 * Shows a confirmation popup built from a ConfirmationInfo passed in the arguments under
 * "info_key". The popup has an icon, a title, an optional message and hint, a list of detail rows,
 * an OK button and an optional "more" button. Close, OK, more and back all go through dismiss.
 * Dismiss posts the info's result key to the parent fragment manager and pops the activity back
 * stack to the info's tag. Then, depending on the info's action, it may count the action towards
 * feedback collection or open the service package screen.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.AppSettings;
import ru.taltavia.faktura.jur.model.ConfirmationInfo;
import ru.taltavia.faktura.jur.model.PropsInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.fragment.AccountsServicePackageFragment;
import ru.taltavia.faktura.jur.ui.fragment.FeedbackFragment;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class ConfirmedFragment extends Fragment implements View.OnClickListener, BackInterface
{
	/**
	 * Read anew from the arguments in each onCreateView and null until then; dismiss and the back
	 * handler both accept null.
	 */
	public ConfirmationInfo info;

	@Override
	public boolean customBackBehaviour()
	{
		// Back acts like the "more" button when the info has more info, keeping the tagged entry,
		// and like OK otherwise, popping that entry too.
		return dismiss(info != null && info.isHasMoreInfo());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View root = View.inflate(getActivity(), R.layout.popup_fragment_confirmed, null);
		AppUtils.applyTopAndBottomInset(root);
		// Cleared before reading, so a view rebuilt without arguments does not reuse an older
		// info.
		info = null;
		if (getArguments() != null)
		{
			info = getArguments().getParcelable("info_key");
		}
		// Without an info or a context the bare layout is returned with no texts or listeners set,
		// so its buttons do nothing.
		if (info == null)
		{
			return root;
		}
		final Context context = getContext();
		if (context == null)
		{
			return root;
		}

		root.findViewById(R.id.close).setOnClickListener(v -> dismiss(false));
		((ImageView) root.findViewById(R.id.icon)).setImageResource(info.getIconId());
		((TextView) root.findViewById(R.id.title)).setText(info.getConfirmedTitle(context));
		final String message = info.getConfirmedMessage(context);
		((TextView) root.findViewById(R.id.message)).setText(message);
		// An empty or null message hides the view instead of leaving a blank gap; the hint below
		// follows the same rule.
		root.findViewById(R.id.message).setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
		final String hint = info.getConfirmedHint(context);
		((TextView) root.findViewById(R.id.hint)).setText(hint);
		root.findViewById(R.id.hint).setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);

		final LinearLayout detailsLayout = root.findViewById(R.id.details);
		final ArrayList<PropsInfo> props = info.getPropsList(context);
		// Each detail row gets its title from the item's string resource; a null or empty list
		// adds no rows.
		if (props != null && !props.isEmpty())
		{
			for (PropsInfo item : props)
			{
				PropsHelper.addPropsView(detailsLayout.getContext().getString(item.titleId), item.info, detailsLayout);
			}
		}
		root.findViewById(R.id.btn_ok).setOnClickListener(this);
		((Button) root.findViewById(R.id.btn_ok)).setText(info.getConfirmedOkButtonText(context));
		root.findViewById(R.id.btn_more).setOnClickListener(this);
		// The more button is shown only when the info has more info; it reaches dismiss(true)
		// through onClick.
		root.findViewById(R.id.btn_more).setVisibility(info.isHasMoreInfo() ? View.VISIBLE : View.GONE);

		FragmentManager fm = getParentFragmentManager();
		// This drops any pending "reconfirm" listener from the parent manager, together with its
		// lifecycle observer.
		fm.clearFragmentResultListener("reconfirm");

		return root;
	}

	/**
	 * keepTaggedEntry = true pops back to the popFragmentTag entry and keeps it. false pops that
	 * entry too (inclusive).
	 */
	public final boolean dismiss(boolean keepTaggedEntry)
	{
		MainActivity activity = (MainActivity) getActivity();
		if (activity == null)
		{
			return false;
		}
		// The result is posted before popping, so a listener on the parent manager hears of the
		// dismissal; the empty Bundle carries only the key, no data.
		if (info != null && info.getResultKey() != null)
		{
			getParentFragmentManager().setFragmentResult(info.getResultKey(), new Bundle());
		}
		// With keepTaggedEntry false the entry named popFragmentTag is popped as well; with true
		// only the entries above it are removed.
		activity.getSupportFragmentManager().popBackStack(info != null ? info.popFragmentTag : null, !keepTaggedEntry ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);

		Action action = info != null ? info.action : null;
		if(action!=null) {
			// sending, signing and saving count towards the feedback collection
			if (action == Action.SEND || action == Action.SIGN || action == Action.SAVE) {
				FeedbackFragment fb = null;
				// Example: a stored count of 2 becomes 3 and is saved before the checks below, so
				// each such action is counted even when no feedback screen opens.
				int paymentsCount = FakturaApp.getPrefs().getInt("payments_count_key", 0);

				FakturaApp.getPrefs().edit().putInt("payments_count_key", ++paymentsCount).apply();
				AppSettings settings = BanksHelper.instance.appSettings;
				if (settings != null && settings.gatherFeedbackEnabled) {
					// With gatherFeedbackSkipActionNumber 3, the first two counted actions are
					// skipped and the third and later ones qualify.
					if (paymentsCount >= settings.gatherFeedbackSkipActionNumber) {
						long timeout = FakturaApp.getPrefs().getLong("show_time_key", 0);
						// A stored time of -1 keeps feedback from showing; otherwise it shows once
						// the current time reaches the stored millis, and the default 0 qualifies
						// at once.
						if (timeout != -1 && System.currentTimeMillis() >= timeout) {
							AppUtils.logFeedbackEvent("FBCollection_Open", FeedbackFragment.isFirstTime());
							fb = new FeedbackFragment();
						}
					}
				}

				if (fb != null) {
					activity.addPopupToBackStack(fb);
				}
			}
			if (action == Action.SERVICE_PACKAGE_SET || action == Action.SERVICE_PACKAGE_CHANGE) {
				AccountsServicePackageFragment accountServicePackageFragment =
						(AccountsServicePackageFragment) activity.getSupportFragmentManager().findFragmentByTag(
								AccountsServicePackageFragment.class.getSimpleName()
						);
				// If the service package screen is already added in blocking mode, the user returns
				// to the dashboard instead of getting a second copy.
				if (accountServicePackageFragment != null && accountServicePackageFragment.getMode() == AccountsServicePackageFragment.MODE_BLOCKING && accountServicePackageFragment.isAdded()) {
					activity.onNavigationItemSelected(R.id.menu_dashboard);
				} else {
					activity.addToBackStack(new AccountsServicePackageFragment(), null);
				}
			}
		}

		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Only the more button keeps the tagged entry; OK pops it as well.
		dismiss(v.getId() == R.id.btn_more);
	}
}
