/*
 * Lists corporate card statements in a RecyclerView, with an optional filter-chip header as the
 * first row. The public statements and filter fields are read each time RecyclerView asks for a
 * count, type or binding. The header row appears only while filter.getIfDefined() is non-null. It
 * builds one chip per set criterion, and closing a chip passes the reduced filter to
 * filterChangedListener. Tapping a statement row hands that statement to itemClickListener.
 */
package ru.taltavia.faktura.jur.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.model.CorpCardStatementType;
import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;

public class CorpCardStatementsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * When null, getItemCount returns 0, so no rows are created or bound.
     */
    @Nullable
    public List<CorpCardStatement> statements;
    /**
     * The header row is shown only while this is non-null and getIfDefined() returns non-null.
     */
    @Nullable
    public CorpCardStatementsFilter filter;

    public final ItemClickListener itemClickListener;
    public final OnFilterChangedListener filterChangedListener;
    public final FilterResultListener filterResultListener;

    public CorpCardStatementsAdapter(ItemClickListener itemClickListener,
                                     OnFilterChangedListener filterChangedListener,
                                     FilterResultListener filterResultListener) {
        this.itemClickListener = itemClickListener;
        this.filterChangedListener = filterChangedListener;
        this.filterResultListener = filterResultListener;
    }

    @Override
    public int getItemCount() {
        return statements == null ? 0 : statements.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row count is still statements.size(), so when the header is active position 0 shows
        // the header in place of the statement stored at index 0.
        if (position == 0
            && filter != null
            && filter.getIfDefined() != null)
            return R.layout.filter_corp_card_statements_header;
        return R.layout.item_corp_card_statement;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View types are layout resource ids, so the type can be inflated directly and also
        // chooses the holder class.
        if (type == R.layout.filter_corp_card_statements_header) {
            return new FilterViewHolder(inflater.inflate(type, parent, false));
        }
        return new CorpCardStatementViewHolder(inflater.inflate(type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                                 int position) {
        // The type is derived again from the position, so the cast below matches the holder that
        // onCreateViewHolder built for this type.
        if (getItemViewType(position) == R.layout.filter_corp_card_statements_header) {
            FilterViewHolder h = (FilterViewHolder) holder;
            Context context = holder.itemView.getContext();
            if (filter != null && filter.getIfDefined() != null) {
                // a single date is shown as is, otherwise as a range
                String period = filter.dateFrom;
                // With dateFrom and dateTo both equal to the same string, period stays as that one
                // date. If they differ, or dateFrom is null, both values go through
                // R.string.filter_range.
                if (period == null || !period.equals(filter.dateTo)) {
                    period = FakturaApp.getContext().getString(R.string.filter_range, filter.dateFrom, filter.dateTo);
                }
                // Each call gives the chip id, whether that criterion is set, the chip label, and
                // the filter and listener that onFilterClosedListener receives as its arguments.
                h.addFilterIfNeeded(R.id.period_filter,
                        !TextUtils.isEmpty(filter.dateFrom) || !TextUtils.isEmpty(filter.dateTo),
                        period, filter, filterChangedListener);

                CorpCardStatementType statementType = filter.statementType;
                // title is a string resource id. An unset type gets an empty label and a false
                // flag.
                h.addFilterIfNeeded(R.id.operation_filter, statementType != null,
                        statementType == null ? "" : context.getString(statementType.title),
                        filter, filterChangedListener);

                List<Account> filterAccounts = filter.accounts;
                String accountsText;
                if (filterAccounts != null && !filterAccounts.isEmpty()) {
                    int size = filterAccounts.size();
                    // One account shows its number. Several accounts show the plural string, with
                    // size used both to pick the plural form and as its format argument, so 3
                    // accounts select the form for 3 and insert 3.
                    accountsText = size == 1 ? filterAccounts.get(0).getNumber()
                            : context.getResources()
                            .getQuantityString(R.plurals.filter_accounts_selected, size, size);
                } else {
                    accountsText = "";
                }
                h.addFilterIfNeeded(R.id.accounts_filter, filterAccounts != null && !filterAccounts.isEmpty(),
                        accountsText, filter, filterChangedListener);

                h.addFilterIfNeeded(R.id.pan_tail_filter, !TextUtils.isEmpty(filter.panTail), filter.panTail,
                        filter, filterChangedListener);

                // The status is kept as a name string. When getByName finds no matching State it
                // returns null, and the chip is not shown.
                Filter.State status = Filter.State.getByName(filter.status);
                h.addFilterIfNeeded(R.id.status_filter, status != null,
                        status != null ? context.getString(status.name) : "", filter, filterChangedListener);
            }
        } else {
            // Reaching this branch requires getItemCount() > 0, so statements is non-null here.
            CorpCardStatement statement = statements.get(position);

            CorpCardStatementViewHolder h = (CorpCardStatementViewHolder) holder;

            Context context = h.itemView.getContext();

            h.title.setText(statement.getTitle(context));

            h.numberAndDate.setText(context.getString(R.string.corp_card_statement_number_date, statement.getDisplayNumber(), statement.docDate));

            State state = statement.state;
            // Both branches set the text and the icon, because a recycled holder would otherwise
            // keep the previous statement's state.
            if (state != null) {
                h.state.setText(context.getString(R.string.corp_card_statement_status, state.name, state.date));
                h.state.setCompoundDrawablesWithIntrinsicBounds(state.getCode().icon, 0, 0, 0);
            } else {
                h.state.setText("");
                h.state.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // The lambda captures the bound position and looks the statement up again when the row
            // is clicked.
            h.itemView.setOnClickListener(v -> {
                itemClickListener.onDocumentOpen(statements.get(position));
            });
        }
    }

    public static class FilterViewHolder extends FilterHolder {

        @Override
        public View.OnClickListener onFilterClosedListener(int number,
                                                           Object o,
                                                           FilterHolder.OnFilterChangedListener listener) {
            // The filter object passed in must be a CorpCardStatementsFilter, or the cast throws
            // ClassCastException. remove(number) supplies the filter that is handed to the
            // listener.
            CorpCardStatementsFilter filter = (CorpCardStatementsFilter) o;
            return v -> listener.onFilterChanged(filter.remove(number));
        }

        public FilterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public static class CorpCardStatementViewHolder extends RecyclerView.ViewHolder {

        public final TextView numberAndDate;
        public final TextView title;
        public final TextView state;

        /**
         * The three TextViews are found once here and reused on every bind.
         */
        public CorpCardStatementViewHolder(@NonNull View view) {
            super(view);

            numberAndDate = view.findViewById(R.id.number_and_date);
            title = view.findViewById(R.id.title);
            state = view.findViewById(R.id.state);
        }
    }

    public interface ItemClickListener {
        void onDocumentOpen(CorpCardStatement statement);
    }

    /**
     * Fixes the generic filter type to CorpCardStatementsFilter, so the callback receives that
     * filter type.
     */
    public interface OnFilterChangedListener extends
            FilterHolder.OnFilterChangedListener<CorpCardStatementsFilter> {
    }

    public interface FilterResultListener {

    }
}
