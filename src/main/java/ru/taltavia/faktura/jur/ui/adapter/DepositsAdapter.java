/*
 * Shows a list of deposits, each with its name, a close or planned close date and, for open
 * deposits, one row per account with its balance and interest rate. Account rows are rebuilt on
 * every bind inside the holder's list container. The bound Deposit is kept as a tag on the item
 * view, and a tap wraps that deposit in a DepositPopupFragment that is handed to the owning
 * DepositsFragment.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.jur.model.DepositAccount;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.DepositPopupFragment;
import ru.taltavia.faktura.jur.ui.fragment.DepositsFragment;
import ru.taltavia.faktura.jur.utils.NumberUtils;

/**
 * Адаптер для списка депозитов.
 */
public class DepositsAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    public List<Deposit> deposits;
    public ClickListener listener;
    public LayoutInflater inflater;

    /**
     * The inflater is created only when the listener has a context; onCreateViewHolder uses it, so
     * the context must be available when the adapter is built.
     */
    public DepositsAdapter(ClickListener listener, ArrayList<Deposit> depositsList) {
        deposits = depositsList;
        this.listener = listener;
        if (listener.getContext() != null) {
            inflater = LayoutInflater.from(listener.getContext());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DepositHolder(inflater.inflate(R.layout.item_deposit, parent, false), this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DepositHolder depositHolder = (DepositHolder) holder;
        Deposit deposit = deposits.get(position);
        Context context = depositHolder.list.getContext();
        // A deposit counts as closed when closeDate is non-empty; a closed deposit gets a disabled
        // icon, shows its close date and has no account rows.
        boolean isClosed = !TextUtils.isEmpty(deposit.closeDate);

        depositHolder.itemView.setTag(R.id.tag_req_key, deposit);
        depositHolder.icon.setEnabled(!isClosed);
        depositHolder.name.setText(deposit.getDisplayName());

        // Example: an open deposit with an expiryDate shows deposit_planned_close_date with that
        // date. With no date at all the text is cleared, so a recycled holder shows nothing left
        // over.
        String dateStr = isClosed ? deposit.closeDate : deposit.expiryDate;
        if (!TextUtils.isEmpty(dateStr)) {
            depositHolder.date.setText(context.getString(isClosed ? R.string.deposit_close_date : R.string.deposit_planned_close_date, dateStr));
        } else {
            depositHolder.date.setText(null);
        }

        // Holders are recycled, so account rows left from an earlier deposit are removed before
        // the new ones are added.
        depositHolder.list.removeAllViewsInLayout();

        if (!isClosed && deposit.depositAccountsList != null) {
            for (DepositAccount account : deposit.depositAccountsList) {
                if (account != null) {
                    View.inflate(context, R.layout.props_sum_with_text, depositHolder.list);
                    // View.inflate with a root attaches the new row to the list, so the row just
                    // added is its last child.
                    View view = depositHolder.list.getChildAt(depositHolder.list.getChildCount() - 1);

                    String currency = account.currency != null ? account.currency.code : "";
                    String sum = NumberUtils.formatSumCur(account.currentAmount, currency);
                    ((TextView) view.findViewById(R.id.sum)).setText(sum);

                    String rate = NumberUtils.formatPercent(account.interestRate);
                    ((TextView) view.findViewById(R.id.text)).setText(context.getString(R.string.deposit_rate, rate));
                }
            }
        }
        depositHolder.list.setVisibility(isClosed ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return deposits == null ? 0 : deposits.size();
    }

    public void onClick(View view) {
        // Поднимаемся до элемента tag_deposit
        while (view.getId() != R.id.tag_deposit && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        Deposit deposit = (Deposit) view.getTag(R.id.tag_req_key);
        DepositPopupFragment fragment = new DepositPopupFragment();
        Bundle bundle = new Bundle();
        // The deposit reaches the popup as a Parcelable argument under deposit_key; the listener
        // must be a DepositsFragment for the cast below.
        bundle.putParcelable("deposit_key", deposit);
        fragment.setArguments(bundle);
        ((DepositsFragment) listener).popupClick(fragment);
    }

    public static class DepositHolder extends RecyclerView.ViewHolder {
        public View icon;
        public TextView name;
        public TextView date;
        public ViewGroup list;

        public DepositHolder(View itemView, View.OnClickListener clickListener) {
            super(itemView);
            // Clicks are taken from the tag_deposit view, which is the view onClick walks up to.
            itemView.findViewById(R.id.tag_deposit).setOnClickListener(clickListener);
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            list = itemView.findViewById(R.id.list);
        }
    }

    public interface ClickListener {
        Context getContext();
    }

}
