/*
 * Shows account motions in a list where each date header carries that day's credit and debit
 * totals and each motion row shows its signed amount, document name and number, and counterparty.
 * Row types, header detection, the trailing spacer and the filter row come from OperationAdapter;
 * this class adds the motion row and fills the header sums from turnoverTotals, narrowed by type.
 * A click on a motion row hands an OperationPopupFragment to the hosting fragment. The listener
 * passed in must be a MotionsFragment for clicks and an OperationEndlessFragment for the view
 * state row.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.TurnoverTotal;
import ru.taltavia.faktura.jur.model.TurnoverTotalsList;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.MotionsFragment;
import ru.taltavia.faktura.jur.ui.fragment.OperationEndlessFragment;
import ru.taltavia.faktura.jur.ui.fragment.OperationPopupFragment;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MotionsAdapter extends OperationAdapter<Motion> {

    public ClickListener clickListener;
    /**
     * Filter type compared with "OUTCOMING" and "INCOMING" to hide the credit or debit sum in
     * headers; any other value, including null, shows both.
     */
    public String type;
    /**
     * Per-day totals looked up by a motion's date; while this is null, headers show no sums.
     */
    public TurnoverTotalsList turnoverTotals;

    public interface ClickListener {
        Context getContext();
    }

    public MotionsAdapter(@NonNull ClickListener listener, boolean hasHeader, boolean addEmptyRow, String type) {
        super(listener.getContext(), hasHeader, addEmptyRow);
        clickListener = listener;
        this.type = type;
    }

    @NonNull
    @Override
    public View getViewStateView() {
        return ((OperationEndlessFragment) clickListener).viewState.container;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_DEFAULT_ELEMENT) {
            View view = inflater.inflate(R.layout.item_motion, parent, false);
            // The adapter itself handles row clicks, and onClick reads the motion back from the
            // tag set in onBindViewHolder.
            view.setOnClickListener(this);
            return new MotionHolder(view);
        } else{
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_DEFAULT_ELEMENT:
                int dataPosition = position - headerOffset;
                MotionHolder motionHolder = ((MotionHolder) holder);
                Motion motion = dataList.get(dataPosition);
                // Stored on the row so onClick can recover the motion without looking up a
                // position.
                motionHolder.itemView.setTag(R.id.tag_operation, motion);
                motionHolder.amount.setText(NumberUtils.formatSignedSumCurWithSpan(motion.turnover, motion.getCurrencyCode()));
                motionHolder.amount.setTextColor(UiUtils.getSumColor(motion.turnover));
                Context context = motionHolder.number.getContext();
                motionHolder.number.setText(context.getString(R.string.operation_type_number,
                        motion.docName, motion.number));
                // For a debit the counterparty is the payee, otherwise the payer; a missing party
                // leaves the text empty.
                motionHolder.purpose.setText(motion.debit ? motion.payee != null ? motion.payee.name : null
                        : motion.payer != null ? motion.payer.name : null);
                break;
            case TYPE_HEADER_ELEMENT:
                // The base binding sets the holder's date and dayOfWeek, which formatHeaderText
                // reads below.
                super.onBindViewHolder(holder, position);
                dataPosition = position - headerOffset;
                // The sums are taken for the date of the entry right after the header, so a header
                // is expected to be followed by another entry.
                Motion nextMotion = dataList.get(dataPosition + 1);

                HeaderHolder headerHolder = (HeaderHolder) holder;

                if (nextMotion != null) {
                    TurnoverTotal turnoverTotal = null;

                    if (turnoverTotals != null) {
                        turnoverTotal = turnoverTotals.totals.get(nextMotion.getDate());
                    }

                    BigDecimal credit = turnoverTotal != null ? turnoverTotal.credit : null;
                    // Debit is negated so it is formatted with the opposite sign to credit; for
                    // example a debit total of 500 is passed on as -500.
                    BigDecimal debit = turnoverTotal != null ? turnoverTotal.debit.negate() : null;

                    // Incoming sums are hidden for the outgoing filter and vice versa
                    if (credit != null && !"OUTCOMING".equals(type) && credit.signum() != 0) {
                        headerHolder.creditSum.setText(
                                NumberUtils.formatSignedSumCurWithSpan(credit, turnoverTotal.currency.code));
                        headerHolder.creditSum.setVisibility(View.VISIBLE);
                    } else {
                        headerHolder.creditSum.setVisibility(View.GONE);
                    }
                    // The same rule is mirrored for debit: it is hidden for the incoming filter,
                    // for a zero sum, or when no total exists for the date.
                    if (debit != null && !"INCOMING".equals(type) && debit.signum() != 0) {
                        headerHolder.debitSum.setText(
                                NumberUtils.formatSignedSumCurWithSpan(debit, turnoverTotal.currency.code));
                        headerHolder.debitSum.setVisibility(View.VISIBLE);
                    } else {
                        headerHolder.debitSum.setVisibility(View.GONE);
                    }
                }

                // Posted so the title is set on the view's message queue after this bind returns,
                // from the date and dayOfWeek already stored in the holder.
                headerHolder.headerName.post(headerHolder::formatHeaderText);
                break;

            default:
                super.onBindViewHolder(holder, position);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Climbs from the clicked view to the ancestor whose id is tag_operation, stopping at the
        // root; if none matches, the tag is read from the last view reached.
        while (v.getId() != R.id.tag_operation && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        Motion motion = (Motion) v.getTag(R.id.tag_operation);
        if (motion != null) {
            // The popup receives the motion under detail_operation_key and the fragment's account
            // id under json/getAccount.
            MotionsFragment fragment = (MotionsFragment) clickListener;
            long accountId = fragment.accountId;
            OperationPopupFragment popupFragment = new OperationPopupFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("detail_operation_key", motion);
            bundle.putLong("json/getAccount", accountId);
            popupFragment.setArguments(bundle);
            fragment.popupClick(popupFragment);
        }
    }

    public static class MotionHolder extends RecyclerView.ViewHolder {

        public TextView purpose, number, amount;

        public MotionHolder(View view) {
            super(view);
            purpose = view.findViewById(R.id.purpose);
            amount = view.findViewById(R.id.amount);
            number = view.findViewById(R.id.number);
        }
    }
}
