/*
 * Shows the contact cards in a bottom sheet, with one card per bank in BanksHelper that has
 * contacts for the current login state. Each card carries its bank name. Hiding the sheet triggers
 * the activity's back handling. When back is pressed while the sheet is visible,
 * customBackBehaviour hides it and consumes the press. The resulting STATE_HIDDEN callback calls
 * onBackPressed, and this time customBackBehaviour returns false, so normal back proceeds. Taps on
 * the outside area and on the arrow take the same path.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.BackInterface;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.network.AbstractSession;

public class ContactsPopupFragment extends ContactsFragment implements BackInterface
{
	public View scrollingView;
	public BottomSheetBehavior sheetBehavior;

	public static ContactsPopupFragment newInstance()
	{
		ContactsPopupFragment fragment = new ContactsPopupFragment();
		fragment.setPageNameExtra("contacts-page", null);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_popup_contacts, container, false);

		AppUtils.applyTopAndBottomInset(view.findViewById(R.id.bottom_sheet));

		scrollingView = view.findViewById(R.id.scroll_view);

		sheetBehavior = BottomSheetBehavior.from(view.findViewById(R.id.bottom_sheet));
		// The sheet must be hideable for the STATE_HIDDEN state used here and in
		// customBackBehaviour; it starts hidden.
		sheetBehavior.setHideable(true);
		sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
		sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
		{
			@Override
			public void onStateChanged(@NonNull View bottomSheet, int newState)
			{
				// слушаем состояние bottomSheet и если он был скрыт, эмулируем кнопку Назад
				if (newState == BottomSheetBehavior.STATE_HIDDEN)
				{
					// The cast assumes the host is a MainActivity.
					MainActivity activity = (MainActivity) getActivity();
					if (activity != null)
					{
						activity.onBackPressed();
					}
				}
			}

			@Override
			public void onSlide(@NonNull View bottomSheet, float slideOffset)
			{
				// not used
			}
		});

		// Cards go into the sheet's content view; emptyView is not set here, which is why
		// showEmpty is overridden.
		itemsView = view.findViewById(R.id.content);

		// Both views route through onClick to customBackBehaviour, which hides the sheet.
		view.findViewById(R.id.touch_outside).setOnClickListener(this);
		view.findViewById(R.id.arrow).setOnClickListener(this);

		ArrayList<Bank> banks = new ArrayList<>();
		ArrayList<Bank> collection = BanksHelper.instance.banks;
		// When BanksHelper has no bank list, setData receives an empty list and the empty item is
		// shown.
		if (collection != null)
		{
			for (Bank b : collection)
			{
				if (b.hasContacts(AbstractSession.logged()))
				{
					banks.add(b);
				}
			}
		}

		setData(banks);

		return view;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// сброс прокрутки после отрисовки
		scrollingView.post(() -> scrollingView.setScrollY(0));
	}

	@Override
	public ViewGroup getBankContactLayout(LayoutInflater inflater, String bankName)
	{
		// The popup card layout shows the bank name, since cards for several banks can appear
		// together.
		ViewGroup item = (ViewGroup) inflater.inflate(R.layout.item_bank_contact_popup, itemsView, false);
		TextView txt = item.findViewById(R.id.bank);
		txt.setText(bankName);
		return item;
	}

	@Override
	public void showEmpty()
	{
		// Instead of toggling a separate view, the empty message is added as an item inside the
		// list.
		TextView view = (TextView) getLayoutInflater().inflate(R.layout.item_empty, itemsView, false);
		view.setText(R.string.no_contacts);
		itemsView.addView(view);
	}

	@Override
	public boolean customBackBehaviour()
	{
		// скрываем шторку с анимацией вместо стандартной обработки кнопки Назад
		if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN)
		{
			// Scroll is reset before the hide animation, so the sheet opens at the top the next
			// time.
			scrollingView.setScrollY(0);
			sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
			return true;
		}
		// Returning false once the sheet is hidden lets the activity complete the back navigation.
		return false;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.arrow:
			case R.id.touch_outside:
				// The boolean result is not needed here; the call only hides the sheet.
				customBackBehaviour();
				break;
			default:
				// Phone and app-link rows fall through to the parent's handling.
				super.onClick(v);
		}
	}
}
