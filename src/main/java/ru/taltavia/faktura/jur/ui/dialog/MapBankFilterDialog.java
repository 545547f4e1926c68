/*
 * Full-screen bank picker that lists the user's own banks and all other banks from the arguments
 * in two sections with headers. It marks the previously selected bank by its BIC and filters both
 * sections by name as the user types. Tapping a bank posts its name and BIC under "bank_selected"
 * to the parent fragment manager and goes back. The public list fields hold the currently shown,
 * possibly filtered, lists that the inner adapter reads, so each change to them is followed by a
 * notify on the adapter.
 */
package ru.taltavia.faktura.jur.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.MapBankInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.BaseFragment;

public class MapBankFilterDialog extends BaseFragment implements View.OnClickListener,
		MenuItem.OnActionExpandListener, androidx.appcompat.widget.SearchView.OnQueryTextListener
{

	/**
	 * Shown lists. onQueryTextChange re-reads or rebuilds them from the arguments and never adds
	 * to the argument lists themselves.
	 */
	public ArrayList<MapBankInfo> otherBanks;
	public ArrayList<MapBankInfo> userBanks;
	public RecyclerView.Adapter adapter;
	public View emptyView;
	/**
	 * BIC of the bank to mark; set to "" when none was passed, so the equals calls never get a
	 * null receiver.
	 */
	public String selectedKey;

	public final ArrayList<MapBankInfo> getUserItems()
	{
		if (getArguments() != null)
		{
			return getArguments().getParcelableArrayList("user_filtered_items_key");
		}
		return null;
	}

	public final ArrayList<MapBankInfo> getAllItems()
	{
		if (getArguments() != null)
		{
			return getArguments().getParcelableArrayList("all_filtered_items_key");
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.fragment_filter_dialog, container, false);
		final RecyclerView contentView = root.findViewById(R.id.content);

		userBanks = getUserItems();
		otherBanks = getAllItems();
		adapter = new MapBankFilterAdapter(inflater);
		contentView.setAdapter(adapter);
		selectedKey = getArguments() != null ?
				getArguments().getString("last_selected_id_key") :
				null;
		if (selectedKey == null)
		{
			selectedKey = "";
		}
		// Scroll target in adapter positions, which count the headers: own bank i sits at i + 1,
		// after the first header.
		int selectedPosition = -1;
		if (userBanks != null && !userBanks.isEmpty())
		{
			for (int i = 0; i < userBanks.size(); i++)
			{
				if (selectedKey.equals(userBanks.get(i).bic))
				{
					selectedPosition = i + 1;
					break;
				}
			}
		}
		// Other banks are searched only when no own bank matched. Example: with 2 own banks and a
		// match at other index 1, the position is (2 + 1) + 1 + 1 = 5. That puts the own header at
		// 0, own banks at 1-2, the other header at 3 and other banks from 4.
		if (selectedPosition == -1 && otherBanks != null && !otherBanks.isEmpty())
		{
			for (int i = 0; i < otherBanks.size(); i++)
			{
				if (selectedKey.equals(otherBanks.get(i).bic))
				{
					// position after the own-banks section and the second header
					selectedPosition = (userBanks != null && !userBanks.isEmpty() ? userBanks.size() + 1 : 0) + 1 + i;
					break;
				}
			}
		}
		if (selectedPosition != -1)
		{
			contentView.scrollToPosition(selectedPosition);
		}
		emptyView = root.findViewById(R.id.empty);
		final Toolbar toolbar = root.findViewById(R.id.toolbar);
		toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
		toolbar.setNavigationOnClickListener(v -> {
			if (getActivity() != null)
			{
				getActivity().onBackPressed();
			}
		});
		final MenuItem searchItem = toolbar.getMenu().findItem(R.id.action_search);
		final androidx.appcompat.widget.SearchView searchView =
				(androidx.appcompat.widget.SearchView) searchItem.getActionView();
		searchView.setQueryHint(getString(R.string.select_bank));
		searchView.setOnQueryTextListener(this);
		// The search field starts expanded. The expand listener is attached afterwards, so only a
		// later collapse reaches onMenuItemActionCollapse and leaves the screen.
		searchItem.expandActionView();
		searchItem.setOnActionExpandListener(this);
		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyInsets(contentView, false, true, false);

		return root;
	}

	@Override
	public void onClick(View v)
	{
		final Bundle result = new Bundle();
		// The tag is the MapBankInfo set in onBindViewHolder; only bank rows, not headers, get
		// this listener.
		final MapBankInfo bank = (MapBankInfo) v.getTag();
		result.putString("bank_name", bank.name);
		result.putString("bank_bic", bank.bic);
		// The result is set before the screen is left.
		getParentFragmentManager().setFragmentResult("bank_selected", result);
		if (getActivity() != null)
		{
			getActivity().onBackPressed();
		}
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item)
	{
		return true;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item)
	{
		// Closing the search field closes the whole picker.
		if (getActivity() != null)
		{
			getActivity().onBackPressed();
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Returns false to leave submit handling to the SearchView; filtering happens on every
		// text change instead.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Each change filters the full argument lists again, so deleting characters widens the
		// result. Matching is a case-insensitive substring test on the name, for example "bank"
		// matches "First Bank".
		if (newText.length() > 0)
		{
			final ArrayList<MapBankInfo> allUserBanks = getUserItems();
			this.userBanks = new ArrayList<>(allUserBanks != null ? allUserBanks.size() : 0);
			if (allUserBanks != null)
			{
				for (MapBankInfo bank : allUserBanks)
				{
					if (bank.name.toLowerCase().contains(newText.toLowerCase()))
					{
						userBanks.add(bank);
					}
				}
			}
			final ArrayList<MapBankInfo> allOtherBanks = getAllItems();
			this.otherBanks = new ArrayList<>(allOtherBanks != null ? allOtherBanks.size() : 0);
			if (allOtherBanks != null)
			{
				for (MapBankInfo bank : allOtherBanks)
				{
					if (bank.name.toLowerCase().contains(newText.toLowerCase()))
					{
						otherBanks.add(bank);
					}
				}
			}
		}
		else
		{
			// An empty query restores the unfiltered lists.
			this.userBanks = getUserItems();
			this.otherBanks = getAllItems();
		}
		adapter.notifyDataSetChanged();
		// The empty view shows when both sections are empty after filtering, that is, when the
		// item count is 0.
		emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
		return false;
	}

	/**
	 * One holder class serves both headers and rows; textViewRes picks the text view, header_name
	 * for headers and text1 for bank rows.
	 */
	public static class Holder extends RecyclerView.ViewHolder
	{

		public TextView name;

		public Holder(View itemView, int textViewRes)
		{
			super(itemView);
			this.name = itemView.findViewById(textViewRes);
		}
	}

	public class MapBankFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		public LayoutInflater inflater;

		public MapBankFilterAdapter(LayoutInflater inflater)
		{
			this.inflater = inflater;
		}

		@Override
		public int getItemCount()
		{
			// Example: 2 own banks and 3 others give secondTitlePos 3 and 3 + (3 + 1) = 7 items.
			// With no own banks the own header is dropped, and position 0 becomes the other-banks
			// header.
			final int secondTitlePos = getSecondTitlePos();
			return secondTitlePos + (otherBanks != null && !otherBanks.isEmpty() ? otherBanks.size() + 1 : 0);
		}

		/**
		 * Position of the other-banks header: after the own header and own banks, or 0 when there
		 * are no own banks.
		 */
		public final int getSecondTitlePos()
		{
			return userBanks != null && !userBanks.isEmpty() ? userBanks.size() + 1 : 0;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Type 1 is a header, at position 0 and at the second-title position; with no own
			// banks both are 0.
			if (position == 0 || getSecondTitlePos() == position)
			{
				return 1;
			}
			return 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
		{
			if (viewType == 1)
			{
				final View item = inflater.inflate(R.layout.item_header, parent, false);
				return new Holder(item, R.id.header_name);
			}
			final View card = inflater.inflate(R.layout.simple_list_item, parent, false);
			card.setOnClickListener(MapBankFilterDialog.this);
			return new Holder(card, R.id.text1);
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
		{
			final Holder h = (Holder) holder;
			final int secondTitlePos = getSecondTitlePos();
			if (getItemViewType(position) == 1)
			{
				if (position == secondTitlePos)
				{
					h.name.setText(R.string.map_filter_other_title);
				}
				else if (position == 0)
				{
					h.name.setText(R.string.map_filter_own_title);
				}
			}
			else
			{
				// Rows before secondTitlePos are own banks shifted by one header; later rows are
				// other banks shifted by both headers. For example, position 5 with secondTitlePos
				// 3 is otherBanks.get(1).
				final MapBankInfo bank = position < secondTitlePos ?
						userBanks.get(position - 1) :
						otherBanks.get(position - secondTitlePos - 1);
				h.name.setText(bank.name);
				boolean match = selectedKey.equals(bank.bic);
				// The check mark is set on every bind because row views are recycled.
				h.itemView.findViewById(R.id.check).setVisibility(match ? View.VISIBLE : View.GONE);
				h.itemView.setTag(bank);
			}
		}
	}
}
