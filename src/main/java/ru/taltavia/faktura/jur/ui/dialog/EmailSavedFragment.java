/*
 * Shows the result popup after an e-mail was saved or rejected, reusing the confirmed-popup layout
 * with the "more" button hidden. The "is_reject" argument picks the icon, the title and which text
 * builder fills the message. Both text builders read organisation names and other values from the
 * arguments. OK, close and back all run dismiss. Dismiss unwinds the back stack and then posts a
 * positive-button result, which the waiting screen handles like a dialog answer.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.text.MessageFormat;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;

public class EmailSavedFragment extends Fragment implements View.OnClickListener, BackInterface
{
	@Override
	public boolean customBackBehaviour()
	{
		return dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View root = View.inflate(getActivity(), R.layout.popup_fragment_confirmed, null);
		AppUtils.applyTopAndBottomInset(root);
		// Missing arguments select the saved variant, not the rejected one.
		final boolean isReject = getArguments() != null && getArguments().getBoolean("is_reject");

		ImageView iconView = root.findViewById(R.id.icon);
		TextView titleView = root.findViewById(R.id.title);
		TextView messageView = root.findViewById(R.id.message);
		iconView.setImageResource(isReject ? R.drawable.ic_email_decline : R.drawable.ic_email_saved);
		titleView.setText(getString(isReject ? R.string.email_rejected_title : R.string.email_saved));
		// The message is always made visible here, even when the built text is empty.
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(isReject ? getRejectedText() : getConfirmedText());

		root.findViewById(R.id.btn_ok).setOnClickListener(this);
		root.findViewById(R.id.btn_more).setVisibility(View.GONE);
		root.findViewById(R.id.close).setOnClickListener(this);

		return root;
	}

	private CharSequence getRejectedText()
	{
		String[] adminOrgs = null;
		if (getArguments() != null)
		{
			adminOrgs = getArguments().getStringArray("ADMIN_ORGS_KEY");
		}
		// n is the number of organisations, or 0 when the array is absent.
		int n = adminOrgs != null ? adminOrgs.length : 0;
		// Two formatting passes: MessageFormat first puts the count into the resource pattern,
		// then String.format puts the comma-joined organisation names into that result.
		String numWord = String.format(MessageFormat.format(getText(R.string.email_rejected_orgs).toString(), n), AppUtils.joinWith(", ", adminOrgs));
		return getString(R.string.email_rejected_text, numWord);
	}

	private CharSequence getConfirmedText()
	{
		String addedOrgPhrase = "";
		String orgNamesStr = "";
		if (getArguments() != null)
		{
			final String[] adminOrgs = getArguments().getStringArray("ADMIN_ORGS_KEY");
			final boolean isForAllAdmins = getArguments().getBoolean("IS_MULTIPLE_KEY");
			if (adminOrgs != null && adminOrgs.length > 0)
			{
				// The pattern gets the real count only in all-admins mode and 0 otherwise, so its
				// wording depends on that flag and not only on the list size.
				final int n = isForAllAdmins ? adminOrgs.length : 0;
				String forms = getResources().getText(R.string.email_added_orgs).toString();
				orgNamesStr = AppUtils.joinWith(", ", adminOrgs);
				addedOrgPhrase = getString(R.string.email_added_text,
						String.format(MessageFormat.format(forms, n), orgNamesStr));
			}
			final String adminEmail = getArguments().getString("EMAIL_KEY");
			final String allOrgsPhrase = isForAllAdmins ? getString(R.string.email_all_orgs) + " " : "";
			Bank bank = getArguments().getParcelable("BANK_KEY");
			String bankName = bank != null ? bank.name : "";
			// Each missing part becomes an empty string: no bank gives "", no organisations give
			// no added phrase, and the all-orgs phrase carries its trailing space only when
			// present. The filled resource is then parsed as HTML.
			return Html.fromHtml(getString(R.string.email_confirmed_text, bankName, allOrgsPhrase, adminEmail,
					addedOrgPhrase));
		}
		// Without arguments the message is empty.
		return "";
	}

	public final boolean dismiss()
	{
		MainActivity activity = (MainActivity) getActivity();
		if (activity == null)
		{
			return false;
		}

		String parentTag = null;
		if (getArguments() != null)
		{
			parentTag = getArguments().getString("parent_tag");
		}
		// Without a parent tag the user is sent to the dashboard instead of popping the stack.
		if (parentTag != null)
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			// Pops back to parentTag, removing that entry too. The entry is matched by name only.
			fm.popBackStack(parentTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		else
		{
			activity.onNavigationItemSelected(R.id.menu_dashboard);
		}

		Bundle args = new Bundle();
		args.putString("simpleDialogButtonClicked", SimpleDialogFragment.Button.POSITIVE.name());
		args.putInt("code", R.id.save_btn);
		// the same answer under the keys that GatherEmailFragment (a DataDroidFragment) reads
		args.putInt("request_code", R.id.save_btn);
		args.putBoolean("positive", true);
		// Sent after navigation, on the key a SimpleDialogFragment answer uses, with the button
		// marked positive and save_btn as the code.
		getParentFragmentManager().setFragmentResult("simpleDialogButtonClicked", args);

		return true;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.btn_ok || v.getId() == R.id.close)
		{
			dismiss();
		}
	}
}
