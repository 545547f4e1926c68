/*
 * Backs a spinner of bank clients, with the list loaded from BanksHelper when the adapter is
 * built. The collapsed view and the drop-down rows both go through getCommonView. That method
 * inflates a different layout for each mode and reuses holders stored in the view's default tag.
 * In drop-down rows, a check mark shows on the entry equal to BanksHelper.instance.bankClient.
 * When the scores map is set, each drop-down row also shows that client's status icon, or a gray
 * dot if there is no entry.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import ru.taltavia.faktura.jur.datamanager.BankClient;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.ScoreStatus;
import ru.taltavia.faktura.jur.razvitiestolica.R;

public class ClientSpinnerAdapter extends BaseAdapter {
	public ArrayList<BankClient> bankClients;
	/**
	 * Null until a caller assigns it, and status icons are skipped while it is null. Lookups rely
	 * on BankClient equality.
	 */
	public Map<BankClient, ScoreStatus> scores;

	public ClientSpinnerAdapter() {
		this.bankClients = BanksHelper.getBankClientsForSpinner();
	}

	public final View getCommonView(int position, View item, ViewGroup parent, boolean dropDown) {
		ClientHolder holder;
		// A null convertView means a new row. Its holder is kept in the default tag so later
		// recycled rows skip the findViewById calls.
		if (item == null) {
			item = LayoutInflater.from(parent.getContext()).inflate(dropDown ? R.layout.menu_item_bank : R.layout.toolbar_client_item, parent, false);
			holder = new ClientHolder(item);
			item.setTag(holder);
		} else
			holder = (ClientHolder) item.getTag();

		// When bankClients is null, getCount returns 0, so the spinner asks for no positions.
		BankClient bankClient = bankClients == null ? null : bankClients.get(position);
		holder.orgName.setText(bankClient.organization.name);
		holder.bankName.setText(bankClient.bank.name);
		// The keyed tag holds the client, separate from the default tag that holds the holder, so
		// neither overwrites the other.
		item.setTag(R.id.tag_bank, bankClient);

		if (dropDown) {
			holder.checkView.setVisibility(bankClient.equals(BanksHelper.instance.bankClient) ? View.VISIBLE : View.GONE);
			// The status view is filled only when it exists in the inflated layout and scores is
			// set.
			if (scores != null && holder.whiteAccountStatus != null) {
				ScoreStatus status = scores.get(bankClient);
				holder.whiteAccountStatus.setImageResource(status != null ? status.spinnerIcon : R.drawable.ic_gray_dot);
			}
		}

		return item;
	}

	@Override
	public int getCount() {
		return bankClients == null ? 0 : bankClients.size();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCommonView(position, convertView, parent, true);
	}

	@Override
	public Object getItem(int position) {
		return bankClients == null ? null : bankClients.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from BankClient.hashCode, so equal clients get the same id.
		return bankClients == null ? 0 : bankClients.get(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCommonView(position, convertView, parent, false);
	}

	public static class ClientHolder {
		public TextView orgName;
		public TextView bankName;
		public View checkView;
		public ImageView whiteAccountStatus;

		public ClientHolder(View itemView) {
			orgName = itemView.findViewById(R.id.org);
			bankName = itemView.findViewById(R.id.bank);
			checkView = itemView.findViewById(R.id.check);
			whiteAccountStatus = itemView.findViewById(R.id.white_account_status);
		}
	}
}
