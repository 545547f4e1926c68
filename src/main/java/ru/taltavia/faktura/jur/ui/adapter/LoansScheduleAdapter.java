/*
 * Shows a loan's payment schedule as expandable rows, optionally preceded by a single header view
 * from the caller. Expanded state is kept in expandedArray, keyed by adapter position, so it
 * survives view recycling. A row click flips the stored entry through the ExpandListener and
 * animates the row. onBindViewHolder restores the state from the array when the row is rebound.
 * Adapter positions are shifted from schedule indexes by headerOffset.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.LoanSchedule;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class LoansScheduleAdapter extends RecyclerView.Adapter {

    /**
     * A missing key reads as false, so every row starts collapsed.
     */
    public SparseBooleanArray expandedArray = new SparseBooleanArray(0);
    public ArrayList<LoanSchedule> schedules;
    public LayoutInflater inflater;

    public ExpandListener listener;

    public int headerOffset;

    public View header;

    public String currencyCode;

    public LoansScheduleAdapter(Context context, ArrayList<LoanSchedule> schedules, String currencyCode, View header) {
        this.schedules = schedules;
        this.currencyCode = currencyCode;
        this.header = header;
        // headerOffset is 1 with a header and 0 without; adapter position p maps to
        // schedules.get(p - headerOffset).
        headerOffset = header != null ? 1 : 0;
        if (context != null) {
            inflater = LayoutInflater.from(context);
        }
        // Toggles the stored state for a position: the first click at position 3 stores true, and
        // the second stores false.
        listener = (int position) -> {
            boolean expanded = expandedArray.get(position);
            expandedArray.put(position, !expanded);
        };
    }

    @Override
    public int getItemCount() {
        // A header plus 5 schedules gives 6 items; a header with null schedules gives 1.
        return headerOffset + (schedules != null ? schedules.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // type 0 is the header, shown at the first position when present
        return (headerOffset != 0) && position == 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            LoanScheduleHolder itemHolder = (LoanScheduleHolder) holder;
            // With a header, position 1 reads schedules.get(0).
            LoanSchedule loanSchedule = schedules.get(position - headerOffset);
            // This uses the adapter position as the key, the same key the listener writes.
            boolean expanded = expandedArray.get(position);

            itemHolder.data.setText(loanSchedule.date);
            itemHolder.scheduleSum.setText(NumberUtils.formatSumCur(loanSchedule.amount, currencyCode));
            itemHolder.detailsBaseSum.setText(NumberUtils.formatSumCur(loanSchedule.principalAmount, currencyCode));
            itemHolder.detailsPercentSum.setText(NumberUtils.formatSumCur(loanSchedule.interestAmount, currencyCode));
            itemHolder.detailsComSum.setText(NumberUtils.formatSumCur(loanSchedule.chargesAmount, currencyCode));
            itemHolder.detailsBaseEnd.setText(NumberUtils.formatSumCur(loanSchedule.finalBalance, currencyCode));

            itemHolder.view.setExpanded(expanded);
            // A 180-degree rotation matches the end state of the arrow animation run on click.
            itemHolder.arrow.setRotation(expanded ? 180f : 0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 wraps the caller's header view; getItemViewType returns 0 only when a header
        // was given.
        return viewType == 1
                ? new LoanScheduleHolder(inflater.inflate(R.layout.item_schedule_loan, parent, false), listener)
                //noinspection ConstantConditions
                : new FakeHolder(header);
    }

    public interface ExpandListener {
        void onExpanded(int position);
    }

    public static class LoanScheduleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView data;
        public TextView scheduleSum;
        public TextView detailsBaseSum;
        public TextView detailsPercentSum;
        public TextView detailsComSum;
        public TextView detailsBaseEnd;
        public ExpandableLayout view;
        public ImageView arrow;
        public ExpandListener listener;

        public LoanScheduleHolder(View itemView, ExpandListener listener) {
            super(itemView);
            view = (ExpandableLayout) itemView;
            data = itemView.findViewById(R.id.data);
            scheduleSum = itemView.findViewById(R.id.schedule_sum);
            detailsBaseSum = itemView.findViewById(R.id.details_base_sum);
            detailsPercentSum = itemView.findViewById(R.id.details_percent_sum);
            detailsComSum = itemView.findViewById(R.id.details_com_sum);
            detailsBaseEnd = itemView.findViewById(R.id.details_base_end);
            arrow = itemView.findViewById(R.id.spinner);
            this.listener = listener;
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition includes the header offset, matching the key onBindViewHolder
            // reads.
            int position = getAdapterPosition();
            listener.onExpanded(position);
            // isExpanded is read before toggle(), so the arrow turns toward the new state.
            AnimUtils.rotate(arrow, !view.isExpanded, 300L);
            view.toggle();
        }

    }

}
