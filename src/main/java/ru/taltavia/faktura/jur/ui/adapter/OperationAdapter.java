/*
 * Base adapter for lists of operations grouped under date headers, built on ViewStateAdapter.
 * getItemViewType turns data entries that AppUtils.isElement rejects into header rows. When
 * addEmptyRowInEnd is set and the list has data, it appends one spacer row at the end.
 * onCreateViewHolder builds holders for headers, the spacer, the filter row, the subclass's view
 * state view, and a small progress row for any other type. Binding here fills the header's date
 * and weekday and the filter chips; subclasses bind their own data rows and delegate the rest.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.AdapterOperation;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.utils.CoreApp;

public abstract class OperationAdapter<T extends AdapterOperation> extends ViewStateAdapter<T> implements
        View.OnClickListener {

    // View types of the list rows
    protected static final int TYPE_FILTER_ELEMENT = 40;
    protected static final int TYPE_VIEW_STATE_VIEW = 41;
    protected static final int TYPE_DEFAULT_ELEMENT = 71;
    protected static final int TYPE_HEADER_ELEMENT = 92;
    protected static final int TYPE_EMPTY_ELEMENT_IN_END = 93;

    public OnFilterChangedListener listener;
    public boolean addEmptyRowInEnd;
    /**
     * Filter whose chips are drawn in the filter row; chips appear only once it is non-null and
     * getIfDefined returns non-null.
     */
    public ru.taltavia.faktura.jur.model.Filter filter;

    public OperationAdapter(Context context, boolean hasHeader, boolean addEmptyRowInEnd) {
        super(context, hasHeader);
        this.addEmptyRowInEnd = addEmptyRowInEnd;
    }

    @Override
    public int getItemCount() {
        // The spacer is counted only when there is data, so an empty list shows no extra row.
        return super.getItemCount() + (addEmptyRowInEnd && !isEmptyDataList() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the base type because the spacer sits one past the positions
        // ViewStateAdapter counts.
        if (addEmptyRowInEnd
                && position == getItemCount() - 1
                && !isEmptyDataList()) {
            return TYPE_EMPTY_ELEMENT_IN_END;
        }

        int defaultType = super.getItemViewType(position);

        if (defaultType == TYPE_DEFAULT_ELEMENT) {
            // Data entries for which AppUtils.isElement is false are shown as date headers.
            if (!AppUtils.isElement(dataList, position - headerOffset)) {
                return TYPE_HEADER_ELEMENT;
            } else {
                return defaultType;
            }
        } else {
            return defaultType;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case TYPE_HEADER_ELEMENT:
                View detailView = inflater.inflate(R.layout.item_header, parent, false);
                viewHolder = new HeaderHolder(detailView);
                break;
            case TYPE_EMPTY_ELEMENT_IN_END:
                Context context = parent.getContext();
                View view = new View(context);
                // A bare view with a minimum height of fab_bottom_offset is enough, since the
                // spacer only reserves room below the last row.
                int height = context.getResources().getDimensionPixelSize(R.dimen.fab_bottom_offset);
                view.setMinimumHeight(height);
                viewHolder = new FakeHolder(view);
                break;
            case TYPE_FILTER_ELEMENT:
                viewHolder = new OperationsFilterHolder(inflater.inflate(R.layout
                        .filter_header, parent, false));
                break;
            case TYPE_VIEW_STATE_VIEW:
                // The subclass supplies this view, so the row shows whatever container
                // getViewStateView returns.
                viewHolder = new FakeHolder(getViewStateView());
                break;
            default:
                View viewStateView = inflater.inflate(R.layout.view_state_progress_small, parent, false);
                viewStateView.setVisibility(View.VISIBLE);
                viewHolder = new FakeHolder(viewStateView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_HEADER_ELEMENT:
                int dataPosition = position - headerOffset;
                HeaderHolder headerHolder = ((HeaderHolder) holder);
                // dataPosition indexes dataList without the rows before the data, and the date
                // must be in the server output date format parsed below.
                headerHolder.date = AppUtils.getDate(dataList, dataPosition);
                String dow = "";
                try {
                    // The E pattern gives the short weekday in the device locale; its first
                    // character is then upper-cased, so a form like "mon" becomes "Mon".
                    SimpleDateFormat format = new SimpleDateFormat("E", Locale.getDefault());
                    dow = format.format(TimeUtils.SERVER_OUT_DATE_FORMAT.parse(headerHolder.date));
                    dow = dow.substring(0, 1).toUpperCase() + dow.substring(1);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                headerHolder.dayOfWeek = dow;
                break;
            case TYPE_FILTER_ELEMENT:
                OperationsFilterHolder filterHolder = ((OperationsFilterHolder) holder);
                // With no defined filter, no chips are added at all.
                if (filter != null && filter.getIfDefined() != null) {
                    filterHolder.formatOpenedRange(filter);
                    String accountNumber = filter.accountNumber;
                    filterHolder.addFilterIfNeeded(R.id.account_filter, accountNumber != null, accountNumber,
                            filter, listener);
                    boolean hasSum = !TextUtils.isEmpty(filter.minAmount) || !TextUtils.isEmpty(filter.maxAmount);
                    Currency currency = filter.currency;
                    // filter.currency is read whenever a filter is defined, so it must be non-null
                    // then. The label is a fixed text when CoreApp.isRu holds and Currency.isRu
                    // accepts the code; otherwise it is the currency code.
                    filterHolder.addFilterIfNeeded(R.id.sum_filter, hasSum,
                            filterHolder.formatPeriod(filter.minAmount, filter.maxAmount, true,
                                    CoreApp.isRu && Currency.isRu(currency.code) ? "\u0440\u0443\u0431." : currency.code),
                            filter, listener);
                    // The period chip appears when either date bound is set; formatPeriod gets
                    // false and no unit here, unlike the sum chip.
                    filterHolder.addFilterIfNeeded(R.id.period_filter,
                            !TextUtils.isEmpty(filter.dateFrom) || !TextUtils.isEmpty(filter.dateTo),
                            filterHolder.formatPeriod(filter.dateFrom, filter.dateTo, false, null), filter, listener);
                }
                break;
        }
    }

    public interface OnFilterChangedListener
            extends FilterHolder.OnFilterChangedListener<ru.taltavia.faktura.jur.model.Filter> {}

    /**
     * Holder of one date header; creditSum and debitSum are left for subclasses to fill.
     */
    public static class HeaderHolder extends RecyclerView.ViewHolder {
        public String date;
        public String dayOfWeek;
        public TextView headerName;
        public TextView creditSum, debitSum;

        public HeaderHolder(View v) {
            super(v);
            headerName = v.findViewById(R.id.header_name);
            creditSum = v.findViewById(R.id.credit_sum);
            debitSum = v.findViewById(R.id.debit_sum);
        }

        // Shows the day of week together with the date in the header title
        void formatHeaderText() {
            headerName.setText(dayOfWeek + ", " + date);
        }
    }

}
