/*
 * Shows the operations of one corporate card together with the live balance of its account, with
 * pull-to-refresh and removable filter chips. The card and the account come from the arguments; if
 * either is missing, only an empty state is shown. The motions view model belongs to this
 * fragment, while the filter and balance view models belong to the activity, so their state lasts
 * longer than this fragment. Filter changes reach the motions view model and the chips through one
 * filterData observer, and the motions and view-state LiveData then drive the list and the
 * ViewState.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.Chip;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardMotionsViewModel;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.OnlineBalanceViewModel;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.ui.adapter.CardMotionsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class CorpCardMotionsFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_card_statement, container, false);

        // Gets no saved state. The drawable is the empty-state picture used when there are no
        // operations to show.
        ViewState viewState = new ViewState(view, null, true, R.drawable.empty_cards);

        AppUtils.applyTopInset(view);
        AppUtils.applyBottomInset(view.findViewById(R.id.nested_scrollview));

        // requireArguments throws when there are no arguments, while a missing key only gives
        // null, which is checked next.
        CorporateCard card = requireArguments().getParcelable("json/card/list");
        Account account = requireArguments().getParcelable("json/getAccounts");

        if (card == null || account == null) {
            viewState.setState(ViewState.ViewStateInfo.empty(R.string.no_operations));
            return view;
        }

        CorpCardMotionsViewModel corpCardMotionsViewModel = new ViewModelProvider(this).get(CorpCardMotionsViewModel.class);
        StatementFilterFragment.FilterViewModel filterViewModel = new ViewModelProvider(requireActivity()).get(StatementFilterFragment.FilterViewModel.class);
        OnlineBalanceViewModel balanceViewModel = new ViewModelProvider(requireActivity()).get(OnlineBalanceViewModel.class);
        // The loading animation starts at once, before any balance has been observed.
        ImageView balanceLoadingView = view.findViewById(R.id.balance_loading);
        ((AnimationDrawable) balanceLoadingView.getDrawable()).start();
        // The loading animation stays visible until a non-empty balance arrives.
        balanceViewModel.getBalance(account).observe(getViewLifecycleOwner(),
                new CorpCardMotionsBalanceObserver(view, balanceLoadingView));
        ((TextView) view.findViewById(R.id.pan)).setText(view.getContext().getString(R.string.corp_card_system_pan, card.paymentSystem, card.panTail));
        // Tapping a motion opens its detail popup.
        CardMotionsAdapter accountStatementAdapter = new CardMotionsAdapter(
                new CorpCardMotionsFragmentMotionClickListener(this));
        MotionLayout motionLayout = view.findViewById(R.id.motion_layout);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener receives both view models and the account, so a pull can reload the
        // operations and the balance together.
        refreshLayout.setOnRefreshListener(
                new CorpCardMotionsRefreshListener(corpCardMotionsViewModel, balanceViewModel, account));
        // Returning true means the child can still scroll up, which blocks the refresh gesture. So
        // a pull refreshes only while the MotionLayout is at progress 0.
        refreshLayout.setOnChildScrollUpCallback((parent, child) -> motionLayout.getProgress() != 0);
        UiUtils.setColorSchemeResources(refreshLayout);

        final RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(UiUtils.getDividerDecoration(view.getContext()));
        recyclerView.setAdapter(accountStatementAdapter);

        // The repeat button reloads through the motions view model.
        view.findViewById(R.id.repeat_button).setOnClickListener(new CorpCardMotionsReloadClickListener(corpCardMotionsViewModel));
        view.findViewById(R.id.filter).setOnClickListener(v -> UiUtils.showFilterFragment((BaseActivity) getActivity()));
        view.findViewById(R.id.arrow).setOnClickListener(v -> getActivity().onBackPressed());

        Chip periodTag = view.findViewById(R.id.period_filter);
        Chip sumTag = view.findViewById(R.id.sum_filter);
        Chip confirmedTag = view.findViewById(R.id.confirmed_filter);

        // Each chip's close icon has its own listener, and all of them act on the shared filter
        // view model.
        periodTag.setOnCloseIconClickListener(new CorpCardMotionsPeriodClickListener(filterViewModel));
        sumTag.setOnCloseIconClickListener(new CorpCardMotionsAmountClickListener(filterViewModel));
        confirmedTag.setOnCloseIconClickListener(new CorpCardMotionsFragmentResetFilterClickListener(filterViewModel));

        corpCardMotionsViewModel.viewState.observe(getViewLifecycleOwner(), viewState::setState);
        // The adapter receives each new motions list through this observer.
        corpCardMotionsViewModel.motions.observe(getViewLifecycleOwner(), new CardMotionsChangedObserver(accountStatementAdapter));

        // Start with an empty filter for a new screen or a different card
        if (savedInstanceState == null || !card.equals(filterViewModel.filter.card)) {
            StatementFilterFragment.Filter appliedFilter = new StatementFilterFragment.Filter();
            filterViewModel.filter = appliedFilter;
            // The card is stored in the filter, which is what the equals check above compares
            // against on the next recreation.
            appliedFilter.card = card;
            filterViewModel.filterData.setValue(appliedFilter.appliedFilter());
            filterViewModel.emptyData.setValue(filterViewModel.filter.isEmpty());
        }
        // Registered after a possible reset, so the first value delivered to the observer is
        // already the current filter.
        filterViewModel.filterData.observe(getViewLifecycleOwner(),
                new CorpCardMotionsFilterObserver(corpCardMotionsViewModel, periodTag, view, sumTag, confirmedTag));

        return view;
    }
}
