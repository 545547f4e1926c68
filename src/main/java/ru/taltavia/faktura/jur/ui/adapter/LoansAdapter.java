/*
 * Shows loans as cards that switch between an active layout and an archived one, decided by
 * whether the loan has a close date. Active loans show the next payment amount with its date and
 * the total overdue amount. Archived ones hide those and show the interest rate instead. A tap
 * goes to the ClickListener's onLoanClick with the bound loan. The inflater is built from the
 * listener's context at construction.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class LoansAdapter extends RecyclerView.Adapter {

    public List<Loan> loans;
    public ClickListener listener;

    public LayoutInflater inflater;

    public LoansAdapter(ClickListener listener, ArrayList<Loan> loans) {
        this.loans = loans;
        this.listener = listener;
        // A null context leaves inflater unset, and onCreateViewHolder depends on it.
        if (listener.getContext() != null) {
            inflater = LayoutInflater.from(listener.getContext());
        }
    }

    @Override
    public int getItemCount() {
        return loans == null ? 0 : loans.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        LoanHolder itemHolder = (LoanHolder) holder;
        Loan loan = loans.get(position);
        Context context = itemHolder.list.getContext();
        // Any non-empty close date makes the loan archived; a null or empty one keeps it active.
        boolean isArchive = !TextUtils.isEmpty(loan.getCloseDate());
        // The icon is enabled only for active loans.
        itemHolder.icon.setEnabled(!isArchive);
        itemHolder.name.setText(loan.name);

        // The list and percent views are mutually exclusive: the list shows for active loans, the
        // percent for archived ones.
        itemHolder.list.setVisibility(isArchive ? View.GONE : View.VISIBLE);
        itemHolder.percent.setVisibility(isArchive ? View.VISIBLE : View.GONE);

        // The click handler is reassigned on every bind, so a recycled row reports the loan it now
        // shows.
        itemHolder.itemView.setOnClickListener((View view) -> listener.onLoanClick(loan));

        itemHolder.date.setText(context.getString(R.string.loan_contract_number, loan.number, loan.date));

        BigDecimal overdueAmount;

        // A loan without a currency is formatted with an empty currency code.
        String currencyCode = loan.currency != null ? loan.currency.code : "";
        BigDecimal amount = loan.nextPaymentAmount;
        // The first sum block shows only for an active loan that has both a next payment amount
        // and a date; otherwise its title and layout are hidden.
        if (!isArchive && amount != null && loan.nextPaymentDate != null) {
            String sumCur = NumberUtils.formatSumCur(amount, currencyCode);
            itemHolder.sumFirstLayout.setVisibility(View.VISIBLE);
            itemHolder.sumTitleFirst.setVisibility(View.VISIBLE);
            itemHolder.sumFirst.setText(sumCur);
            itemHolder.textFirst.setText(context.getString(R.string.loan_amount_to_date, loan.nextPaymentDate));
        } else {
            itemHolder.sumTitleFirst.setVisibility(View.GONE);
            itemHolder.sumFirstLayout.setVisibility(View.GONE);
        }

        // The overdue total comes from the loan's additional info. The second block shows only for
        // an active loan whose formatted total is non-empty text.
        overdueAmount = AppUtils.getAllOverdue(loan.additionalInfo);
        String sumCur = NumberUtils.formatSumCur(overdueAmount, currencyCode);
        if (!isArchive && !TextUtils.isEmpty(sumCur)) {
            itemHolder.sumTitleSecond.setVisibility(View.VISIBLE);
            itemHolder.sumSecond.setVisibility(View.VISIBLE);
            itemHolder.sumSecond.setText(sumCur);
        } else {
            itemHolder.sumTitleSecond.setVisibility(View.GONE);
            itemHolder.sumSecond.setVisibility(View.GONE);
        }

        // The rate text is set only for archived loans, the only case where the percent view is
        // visible.
        if (isArchive) {
            String rateText = context.getString(R.string.loan_interest_rate) + " "
                    + NumberUtils.formatPercent(loan.interestRate);
            itemHolder.percent.setText(rateText);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoanHolder(inflater.inflate(R.layout.item_loan, parent, false));
    }

    public interface ClickListener {
        Context getContext();

        void onLoanClick(Loan data);
    }

    /**
     * Being an inner class, each holder keeps a reference to its adapter, exposed as adapter.
     */
    public class LoanHolder extends RecyclerView.ViewHolder {

        public final LoansAdapter adapter = LoansAdapter.this;
        public View icon;
        public TextView name;
        public TextView date;
        public ViewGroup list;
        public TextView percent;

        public View sumTitleFirst;
        public View sumTitleSecond;
        public TextView sumFirst;
        public View sumFirstLayout;
        public TextView textFirst;
        public TextView sumSecond;

        public LoanHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);

            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            list = itemView.findViewById(R.id.list);
            percent = itemView.findViewById(R.id.percent);

            sumTitleFirst = itemView.findViewById(R.id.name_first);
            sumTitleSecond = itemView.findViewById(R.id.name_second);
            sumFirst = itemView.findViewById(R.id.sum_first);
            sumFirstLayout = itemView.findViewById(R.id.sum_first_layout);
            textFirst = itemView.findViewById(R.id.text_first);
            sumSecond = itemView.findViewById(R.id.sum_second);
        }

    }

}
