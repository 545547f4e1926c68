/*
 * Shows one corporate card statement in a popup: a header with its current state, type, number and
 * date, then property rows chosen by the statement type, with an optional block of card limits. A
 * state-history view model, keyed by the statement id and scoped to this fragment, is observed by
 * a separate observer that is given this fragment. A click on the state view or arrow expands a
 * list built from the public states field under the state view. The limit rows are filled by
 * setLimit, which picks the operations or cash rows by the limit's name, and setLimitPropertyInfo,
 * which shows or hides one title and value pair.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardLimit;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.model.CorpCardStatementType;
import ru.taltavia.faktura.jur.model.PropsInfo;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.jur.model.viewmodel.StateHistoryViewModel;
import ru.taltavia.faktura.jur.model.viewmodel.StateHistoryViewModelFactory;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.StateView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.NumberUtils;

public class CorpCardStatementPopupFragment extends PopupFragment {

    public ViewState viewState;
    /**
     * Read from the arguments in onCreateView; when missing it stays null and the popup is left
     * unfilled.
     */
    public CorpCardStatement statement;
    public StateView stateView;
    /**
     * Its child count doubles as a marker: zero means the history rows have not been added yet.
     */
    public ExpandableLayout stateList;
    /**
     * Not assigned in this class; onClick reads it, skips entry 0 and adds one row for each
     * remaining state.
     */
    public List<State> states;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onClick(View v) {
        // Both the state view and its arrow toggle the history list.
        if (v.getId() == R.id.state_view || v.getId() == R.id.arrow_state) {
            // On the first expansion rows are added from index 1, so entry 0 gets no row; with one
            // state or none nothing is added and this branch runs again on the next click.
            if (states != null && stateList.getChildCount() == 0) {
                if (states != null && stateList != null) {
                    for (int i = 1, size = states.size(); i < size; i++) {
                        LayoutInflater.from(stateList.getContext()).inflate(R.layout.item_state, stateList);
                        ((StateView) stateList.getChildAt(stateList.getChildCount() - 1))
                                .setState(states.get(i));
                    }
                }
                // The toggle is posted so it runs after the rows just added are attached to the
                // list.
                stateList.post(() -> stateList.toggle());
            } else {
                stateList.toggle();
            }
            // The arrow's direction is taken from isExpanded at this moment, which on the first
            // expansion is before the posted toggle runs.
            AnimUtils.rotate(content.findViewById(R.id.arrow_state), !stateList.isExpanded, 300);
        }
        // Every click, including the state toggles, is also passed to the base class.
        super.onClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.fragment_popup_corp_card_statement, content);

        // Built before the statement check so the popup has a view state even when it returns
        // early.
        viewState = new ViewState(view, savedInstanceState, false);

        statement = null;
        if (getArguments() != null) {
            statement = getArguments().getParcelable("statement_key");
        }

        if (statement == null) {
            return view;
        }

        Account account = null;
        if (getArguments() != null) {
            account = getArguments().getParcelable("json/getAccount");
        }

        // Scoped to this fragment and created by a factory carrying the statement id, so each
        // statement popup gets its own history.
        StateHistoryViewModel stateViewModel = new ViewModelProvider(
                this,
                new StateHistoryViewModelFactory(statement.id)
        ).get(StateHistoryViewModel.class);
        stateViewModel.statesLiveData.observe(getViewLifecycleOwner(), new CorpCardStatementPopupResourceObserver(this));

        stateView = (StateView) content.findViewById(R.id.state);
        stateList = (ExpandableLayout) content.findViewById(R.id.state_list);

        stateView.setState(statement.state);
        ((TextView) content.findViewById(R.id.type)).setText(statement.getTitle(requireContext()));
        ((TextView) content.findViewById(R.id.number_and_date)).setText(getString(
                R.string.corp_card_statement_number_date,
                statement.getDisplayNumber(),
                statement.docDate
        ));

        // Both the property rows and the limits block are added to this container.
        LinearLayout layout = (LinearLayout) content.findViewById(R.id.corp_card_statement);

        Context context = view.getContext();
        // number is null without an account and is passed to the rows as it is; only the ISSUE
        // rows use accountOrNew, which falls back to the new-account text.
        String number = account == null ? null : account.getNumber();
        String accountOrNew = account != null ? account.getNumber()
                : context.getString(R.string.corp_card_request_new_account);
        // a null entry marks the place of the limits block
        ArrayList<PropsInfo> infoList = new ArrayList<>();
        // A null type adds no rows, and so no limits block either.
        CorpCardStatementType type = statement.type;
        if (type != null) {
            switch (type) {
                case ACTIVATION:
                    infoList.add(new PropsInfo(R.string.corp_card, statement.getCardNameOrPan()));
                    infoList.add(new PropsInfo(R.string.corp_card_bank_account, number));
                    infoList.add(new PropsInfo(R.string.corp_card_holder_full_name, statement.cardHolderFullName));
                    break;
                case CLOSE:
                    infoList.add(new PropsInfo(R.string.corp_card, statement.getCardNameOrPan()));
                    infoList.add(new PropsInfo(R.string.corp_card_bank_account, number));
                    infoList.add(new PropsInfo(R.string.corp_card_close_reason, statement.comment));
                    break;
                case ISSUE:
                    infoList.add(new PropsInfo(R.string.operation_account, accountOrNew));
                    infoList.add(new PropsInfo(R.string.corp_card_holder, statement.cardHolder));
                    infoList.add(new PropsInfo(R.string.corp_card_type, statement.cardType));
                    infoList.add(new PropsInfo(R.string.corp_card_sms_info,
                            context.getString(statement.smsInfo ? R.string.turned_on : R.string.turned_off)));
                    // For ISSUE the limits block sits between the SMS info and delivery rows; for
                    // BLOCK, UNBLOCK and CHANGE_LIMITS it comes last. No type adds more than one
                    // null.
                    infoList.add(null);
                    infoList.add(new PropsInfo(R.string.corp_card_delivery, statement.deliveryDestinationAddress));
                    break;
                case PIN_RECOVERY:
                    infoList.add(new PropsInfo(R.string.corp_card, statement.panTail));
                    infoList.add(new PropsInfo(R.string.corp_card_bank_account, number));
                    break;
                case REISSUE:
                    infoList.add(new PropsInfo(R.string.corp_card, statement.getCardNameOrPan()));
                    infoList.add(new PropsInfo(R.string.corp_card_bank_account, number));
                    infoList.add(new PropsInfo(R.string.corp_card_reissue_reason,
                            statement.reason != null ? statement.reason.reason : null));
                    infoList.add(new PropsInfo(R.string.corp_card_delivery, statement.deliveryDestinationAddress));
                    break;
                case BLOCK:
                    infoList.add(new PropsInfo(R.string.corp_card, statement.getCardNameOrPan()));
                    infoList.add(new PropsInfo(R.string.corp_card_bank_account, number));
                    infoList.add(new PropsInfo(R.string.corp_card_blocking_reason, statement.comment));
                    infoList.add(null);
                    break;
                case UNBLOCK:
                    infoList.add(new PropsInfo(R.string.corp_card, statement.getCardNameOrPan()));
                    infoList.add(new PropsInfo(R.string.corp_card_bank_account, number));
                    infoList.add(new PropsInfo(R.string.corp_card_unblocking_reason, statement.comment));
                    infoList.add(null);
                    break;
                case CHANGE_LIMITS:
                    infoList.add(new PropsInfo(R.string.corp_card, statement.getCardNameOrPan()));
                    infoList.add(new PropsInfo(R.string.corp_card_bank_account, number));
                    infoList.add(null);
                    break;
                default:
                    break;
            }
        }

        for (int i = 0; i < infoList.size(); i++) {
            PropsInfo item = infoList.get(i);
            if (item != null) {
                PropsHelper.addPropsView(layout.getContext().getString(item.titleId), item.info, layout);
            } else {
                // A null entry becomes the limits block only when the statement has limits;
                // otherwise it adds nothing.
                List<CorpCardLimit> limits = statement.limits;
                // The bottom divider is shown only when rows follow: for ISSUE the delivery row
                // follows, while for BLOCK the block is last and gets no bottom divider.
                boolean isLastElement = i == infoList.size() - 1;
                boolean limitsIsNotEmpty = limits != null && !limits.isEmpty();

                if (limitsIsNotEmpty) {
                    // With a root given, View.inflate returns that root, so limitsLayout is the
                    // whole statement container and the ids below are found anywhere in it; this
                    // holds because no more than one limits block is added.
                    View limitsLayout = View.inflate(requireContext(), R.layout.item_corp_card_limits, content.findViewById(R.id.corp_card_statement));
                    limitsLayout.findViewById(R.id.limits_top_divider).setVisibility(View.VISIBLE);
                    if (!isLastElement) {
                        limitsLayout.findViewById(R.id.limits_bottom_divider).setVisibility(View.VISIBLE);
                    }
                    View operationTitle = limitsLayout.findViewById(R.id.operation_limits_title);
                    View cashTitle = limitsLayout.findViewById(R.id.cash_limits_title);

                    for (CorpCardLimit limit : limits) {
                        // The formatted currency text is appended to the raw limit value before
                        // the fraction span is applied.
                        CharSequence value = NumberUtils.setFractionSpan(
                                limit.value + NumberUtils.formatCurrencyWithSpace("RUB"), R.style.Fractional_Medium, 0);
                        // Each operations and cash pair shares one period's set of row ids, and
                        // setLimit then picks between them by the limit's name, not by its period
                        // type. Period types not listed here are skipped.
                        switch (limit.periodType) {
                            case ALL_OPERATIONS_DAY:
                            case CASH_DAY:
                                setLimit(limit, value, R.id.operation_day_limit_title, R.id.operation_day_limit, R.id.cash_day_limit_title, R.id.cash_day_limit,
                                        operationTitle, cashTitle, limitsLayout);
                                break;
                            case ALL_OPERATIONS_WEEK:
                            case CASH_WEEK:
                                setLimit(limit, value, R.id.operation_week_limit_title, R.id.operation_week_limit, R.id.cash_week_limit_title, R.id.cash_week_limit,
                                        operationTitle, cashTitle, limitsLayout);
                                break;
                            case ALL_OPERATIONS_MONTH:
                            case CASH_MONTH:
                                setLimit(limit, value, R.id.operation_month_limit_title, R.id.operation_month_limit, R.id.cash_month_limit_title, R.id.cash_month_limit,
                                        operationTitle, cashTitle, limitsLayout);
                                break;
                            case ALL_OPERATIONS_QUARTER:
                            case CASH_QUARTER:
                                setLimit(limit, value, R.id.operation_quarter_limit_title, R.id.operation_quarter_limit, R.id.cash_quarter_limit_title, R.id.cash_quarter_limit,
                                        operationTitle, cashTitle, limitsLayout);
                                break;
                            case ALL_OPERATIONS_YEAR:
                            case CASH_YEAR:
                                setLimit(limit, value, R.id.operation_year_limit_title, R.id.operation_year_limit, R.id.cash_year_limit_title, R.id.cash_year_limit,
                                        operationTitle, cashTitle, limitsLayout);
                                break;
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * Fills one limit into the period rows passed in: the operation ids and title view for
     * operations limits, the cash ones otherwise.
     */
    public final void setLimit(CorpCardLimit limit, CharSequence value, int operationTitle, int operationValue, int cashTitle, int cashValue,
                               View operationTitleView, View cashTitleView, View corpCardLimit) {
        // The limit name is matched case-sensitively against the lowercased resource text; a name
        // containing it goes to the operations rows and any other to the cash rows. So a CASH_DAY
        // limit whose name contains that text fills the operation day row.
        if (limit.name.contains(requireContext().getString(R.string.all_operations).toLowerCase())) {
            // The section title is shown by the first limit routed to it and left visible after
            // that.
            if (operationTitleView.getVisibility() == View.GONE) {
                operationTitleView.setVisibility(View.VISIBLE);
            }
            setLimitPropertyInfo(operationTitle, operationValue, value, corpCardLimit);
        } else {
            if (cashTitleView.getVisibility() == View.GONE) {
                cashTitleView.setVisibility(View.VISIBLE);
            }
            setLimitPropertyInfo(cashTitle, cashValue, value, corpCardLimit);
        }
    }

    /**
     * Looks up the title and value views by id inside the given view and either shows both with
     * the value or hides both.
     */
    public final void setLimitPropertyInfo(int titleKey, int valueKey, CharSequence value, View corpCardLimit) {
        TextView propLimitName = corpCardLimit.findViewById(titleKey);
        TextView propLimitInfo = corpCardLimit.findViewById(valueKey);
        // A null value hides both the title and the value, so a row can be hidden again as well as
        // shown.
        if (value != null) {
            propLimitName.setVisibility(View.VISIBLE);
            propLimitInfo.setVisibility(View.VISIBLE);
            propLimitInfo.setText(value);
        } else {
            propLimitName.setVisibility(View.GONE);
            propLimitInfo.setVisibility(View.GONE);
        }
    }
}
