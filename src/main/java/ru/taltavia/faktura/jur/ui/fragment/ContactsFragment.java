/*
 * Fills a screen with bank contact cards. onCreateView passes setData either nothing or just the
 * current bank, and only if that bank has contacts for the current login state; setData then
 * builds one card per bank. A card can hold a chat row that opens ChatFragment, phone rows, an
 * email row and app-link rows. Each clickable row keeps its payload in a view tag, and onClick
 * chooses the action by the row's view id. getBankContactLayout and showEmpty are the points a
 * subclass overrides to change the card layout and the empty state.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankAppLink;
import ru.taltavia.faktura.jur.model.BankContact;
import ru.taltavia.faktura.jur.model.Organization;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;

public class ContactsFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Every card built by setData is appended here.
	 */
	public LinearLayout itemsView;
	/**
	 * Used only by this class's showEmpty.
	 */
	public View emptyView;

	public static ContactsFragment newInstance()
	{
		ContactsFragment fragment = new ContactsFragment();
		fragment.setPageNameExtra("contacts-page", null);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_contacts, container, false);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v ->
		{
			Activity activity = getActivity();
			if (activity != null)
			{
				activity.onBackPressed();
			}
		});

		AppUtils.applyInsets(toolbar, true, false, false);

		View content = view.findViewById(R.id.content);
		AppUtils.applyBottomInset(content);

		itemsView = view.findViewById(R.id.items);
		emptyView = view.findViewById(R.id.empty);

		Bank bank = BanksHelper.getCurrentBank();
		ArrayList<Bank> banks = new ArrayList<>();
		// hasContacts is evaluated for the current login state, so the same bank can produce cards
		// logged in and the empty state logged out.
		if (bank != null && bank.hasContacts(AbstractSession.logged()))
		{
			banks.add(bank);
		}

		setData(banks);

		return view;
	}

	public void setData(ArrayList<Bank> banks)
	{
		// An empty list shows the empty state and adds no cards.
		if (banks.isEmpty())
		{
			showEmpty();
			return;
		}
		LayoutInflater inflater = getLayoutInflater();
		for (Bank bankData : banks)
		{
			View item = getBankContactLayout(inflater, bankData.name);
			// The chat row appears only for a logged-in session whose bank settings have chat
			// enabled.
			if (AbstractSession.logged() && bankData.settings != null && bankData.settings.isChatEnabled())
			{
				ViewGroup chatItems = item.findViewById(R.id.chat_item);
				Organization org = BanksHelper.getCurrentOrganization();
				// With no current organization, ChatFragment receives a null INN and name.
				final String employerInn = org != null ? org.inn : null;
				final String employerName = org != null ? org.name : null;
				// Values are copied into final locals so the click lambda can capture them.
				final Long bankId = bankData.id;
				View chatView = inflater.inflate(R.layout.item_chat, chatItems, false);
				ImageView icon = chatView.findViewById(R.id.icon);
				icon.setImageResource(R.drawable.ic_chat);
				TextView txt = chatView.findViewById(R.id.text);
				txt.setText(R.string.chat_to_the_bank);
				chatItems.addView(chatView);
				chatView.setOnClickListener(v ->
				{
					// The chat replaces this screen and is put on the back stack, so back returns
					// to the contacts.
					getFragmentManager().beginTransaction().replace(R.id.fragment_place
							, ChatFragment.newInstance(bankId, employerInn, employerName)).addToBackStack(null).commitAllowingStateLoss();
				});
			}

			// Контакты
			if (bankData.contacts != null)
			{
				ViewGroup container = item.findViewById(R.id.container);
				for (BankContact contact : bankData.contacts)
				{
					View view = inflater.inflate(R.layout.item_phone, container, false);
					TextView tv = view.findViewById(R.id.number);
					tv.setText(contact.phone);
					// The onClick branch for R.id.phone reads this tag back to dial, so the root
					// of the inflated row must carry that id for a tap to do anything.
					view.setTag(R.id.tag_operation, contact);
					view.setOnClickListener(this);
					container.addView(view);

					String notes = contact.notes;
					// The notes line stays hidden unless the contact has non-empty notes.
					if (!TextUtils.isEmpty(notes))
					{
						TextView notesView = view.findViewById(R.id.notes);
						notesView.setVisibility(View.VISIBLE);
						notesView.setText(notes);
					}
				}
			}

			// Приложения
			ViewGroup appList = item.findViewById(R.id.app_list);
			if (bankData.supportEmails != null && !bankData.supportEmails.isEmpty())
			{
				Context context = inflater.getContext();
				String messageTheme = null;

				BanksHelper banksHelper = BanksHelper.instance;
				BankClient bankClient = banksHelper.bankClient;
				User user = banksHelper.user;
				// The subject is built from the current bank client, user and organization when
				// both are known, and falls back to the bank-name string otherwise; organization
				// must be non-null whenever bankClient is.
				if (bankClient != null && user != null)
				{
					Organization organization = bankClient.organization;
					messageTheme = context.getString(R.string.contact_bank_title, bankClient.bank.name,
							user.userName, organization.name, organization.inn);
				}
				else
				{
					messageTheme = context.getString(R.string.single_bank_name);
				}
				// All support addresses are joined by ", " into a single mailto recipient list,
				// and the subject is URL-encoded; two addresses give mailto:first,
				// second?subject=encoded-text.
				String emails = AppUtils.joinWith(", ", bankData.supportEmails.toArray(new String[0]));
				String subj = "?subject=" + Uri.encode(messageTheme);
				String uri = "mailto:" + emails + subj;
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
				addContactItem(inflater, appList, R.drawable.ic_email, R.string.write_to_the_bank, intent);
			}

			String bic = bankData.bic;
			Context context = FakturaApp.getContext();
			String bankBicSingle = context.getString(R.string.single_bank_bic);
			// ссылки на приложения показываются только для своего банка
			if (!TextUtils.isEmpty(bic) && bic.equalsIgnoreCase(bankBicSingle))
			{
				for (BankAppLink linkData : BankAppLink.values())
				{
					// A link resource that resolves to an empty string is skipped, so it adds no
					// row.
					String link = getString(linkData.link);
					if (!TextUtils.isEmpty(link))
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
						addContactItem(inflater, appList, linkData.icon, linkData.name, intent);
					}
				}
			}
			// The app section is hidden when neither email nor link rows were added.
			appList.setVisibility(appList.getChildCount() > 0 ? View.VISIBLE : View.GONE);

			itemsView.addView(item);
		}
	}

	public ViewGroup getBankContactLayout(LayoutInflater inflater, String bankName)
	{
		// The header is hidden here because this full-screen card shows no bank name.
		ViewGroup item = (ViewGroup) inflater.inflate(R.layout.item_bank_contact_inner, itemsView, false);
		item.findViewById(R.id.popup_header).setVisibility(View.GONE);
		return item;
	}

	@Override
	public void onClick(View v)
	{
		Context context = getContext();
		switch (v.getId())
		{
			// A row is dispatched by its own view id, so only rows whose root id matches a case do
			// anything.
			case R.id.phone:
				BankContact operation = (BankContact) v.getTag(R.id.tag_operation);
				AppUtils.actionDial(context, operation.phone);
				break;
			case R.id.app_link:
				Activity activity = getActivity();
				Intent intent = (Intent) v.getTag(R.id.tag_req_key);
				if (activity != null)
				{
					// Checking resolveActivity first avoids an ActivityNotFoundException; when
					// nothing can handle the intent, a toast is shown instead.
					if (intent != null && intent.resolveActivity(activity.getPackageManager()) != null)
					{
						activity.startActivity(intent);
					}
					else
					{
						Toast.makeText(activity, R.string.no_app_for_send, Toast.LENGTH_LONG).show();
					}
				}
				break;
		}
	}

	/**
	 * Rows built here carry their intent in the tag_req_key tag, which the onClick branch for
	 * R.id.app_link reads back.
	 */
	public final void addContactItem(LayoutInflater inflater, ViewGroup appList, int img, int name, Intent intent)
	{
		View appItem = inflater.inflate(R.layout.item_contact_app, appList, false);
		ImageView icon = appItem.findViewById(R.id.icon);
		icon.setImageResource(img);
		TextView txt = appItem.findViewById(R.id.text);
		txt.setText(name);
		appItem.setTag(R.id.tag_req_key, intent);
		appList.addView(appItem);
		appItem.setOnClickListener(this);
	}

	public void showEmpty()
	{
		// Hides the card container and fills the shared empty view with the contacts-specific text
		// and image.
		itemsView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);

		TextView emptyText = emptyView.findViewById(R.id.empty_text);
		emptyText.setText(R.string.no_contacts);
		ImageView emptyImg = emptyView.findViewById(R.id.empty_img);
		emptyImg.setImageResource(R.drawable.empty_contacts);
	}
}
