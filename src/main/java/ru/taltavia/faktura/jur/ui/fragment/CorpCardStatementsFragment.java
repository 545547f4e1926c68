/*
 * Lists the corporate card statements of the accounts passed in the arguments, and filters them on
 * the device. onCreate reads the accounts and any saved filter, then registers for results under
 * FILTER_KEY. onCreateView wires the toolbar, pull-to-refresh and the adapter, and observes the
 * view model: each successful list is stored in statements and run through onFilter. onFilter
 * saves the filter and tests every statement with matches. The adapter receives the survivors, led
 * by a null header row when a filter is set. openFilter passes the current filter and accounts to
 * CorpCardStatementsFilterFragment.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.model.viewmodel.CorpCardStatementListViewModel;
import ru.taltavia.faktura.jur.model.viewmodel.CorpCardStatementsViewModelFactory;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.CorpCardStatementsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;

/**
 * Corporate card statements of the accounts passed under "accounts_key". The filter is applied on
 * the device; the filter screen returns it under FILTER_KEY.
 */
public class CorpCardStatementsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * One key serves three roles: the saved-state entry, the filter screen's argument and the
     * fragment result name.
     */
    public static final String FILTER_KEY = "corp_card_statements_filter_key";

    /**
     * Never null after onCreate; it is an empty list when the arguments carry none.
     */
    public ArrayList<Account> accounts;
    /**
     * null means no filter. Otherwise it holds the value returned by getIfDefined.
     */
    public CorpCardStatementsFilter filter;
    /**
     * Every loaded statement; the adapter gets the ones passing the filter.
     */
    public List<CorpCardStatement> statements;
    public ViewState viewState;
    public SwipeRefreshLayout swipeLayout;
    public CorpCardStatementsAdapter adapter;
    public CorpCardStatementListViewModel viewModel;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accounts = requireArguments().getParcelableArrayList("accounts_key");
        if (accounts == null) {
            accounts = new ArrayList<>();
        }
        // The filter is restored only from saved state; on first creation it starts as null.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable(FILTER_KEY);
        }
        // The listener is registered with this fragment as lifecycle owner, so a result from the
        // filter screen is delivered once this fragment is started again.
        getParentFragmentManager().setFragmentResultListener(FILTER_KEY, this,
                new CorpCardStatementsFragmentResultListener(this));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_cards, container, false);
        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_statements);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new CorpCardStatementsBackClickListener(this));
        // Of the corporate card toolbar items only the filter applies to statements.
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(menu.getItem(i).getItemId() == R.id.filter_btn);
        }
        // Every menu click opens the filter, since the filter button is the only visible item.
        toolbar.setOnMenuItemClickListener(item -> {
            openFilter();
            return true;
        });

        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        UiUtils.setColorSchemeResources(swipeLayout);

        RecyclerView recyclerView = view.findViewById(R.id.content);
        recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
        // Each wrapper holds this fragment, so row clicks and filter changes in the adapter come
        // back here.
        adapter = new CorpCardStatementsAdapter(new CorpCardStatementsFragmentStatementClickListener(this),
                new CorpCardStatementsFragmentFilterChangedListener(this),
                new CorpCardStatementsAdapterFilterResultListener(this));
        recyclerView.setAdapter(adapter);
        AppUtils.applyTopInset(toolbar);
        AppUtils.applyBottomInset(recyclerView);

        // The view model loads once when created and again on every refresh.
        viewModel = new ViewModelProvider(this, new CorpCardStatementsViewModelFactory(accounts))
                .get(CorpCardStatementListViewModel.class);
        // The observer is tied to the view lifecycle. The view model outlives the view, so a
        // recreated view gets the last loaded resource and reapplies the restored filter.
        viewModel.statementsLiveData.observe(getViewLifecycleOwner(), resource -> {
            // Every emission stops the refresh spinner, whatever its status.
            swipeLayout.setRefreshing(false);
            if (resource.status == Resource.Status.SUCCESS) {
                // resource.data may be null; onFilter then returns early and the shown list stays
                // as it was.
                statements = resource.data;
                // The current field is passed in, so getIfDefined runs on it again against the new
                // data.
                onFilter(filter);
            } else if (resource.status == Resource.Status.ERROR) {
                handleErrors(resource);
            }
        });
        return view;
    }

    @Override
    public void onRefresh() {
        // The reload's result arrives through the observer set up in onCreateView.
        viewModel.loadStatements();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null filter is saved as null, and onCreate reads it back as no filter.
        outState.putParcelable(FILTER_KEY, filter);
    }

    public final void openFilter() {
        CorpCardStatementsFilterFragment fragment = new CorpCardStatementsFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable(FILTER_KEY, filter);
        // The accounts go under "json/getAccounts", the key the filter screen reads its account
        // choices from.
        args.putParcelableArrayList("json/getAccounts", accounts);
        fragment.setArguments(args);
        innerClick(fragment);
    }

    /**
     * Shows the loaded statements that pass the filter; a null or empty filter shows all. With a
     * filter, row 0 is the adapter's filter header, so a null placeholder leads the list.
     */
    public void onFilter(CorpCardStatementsFilter filter) {
        // null, or any filter that getIfDefined reduces to null, means no filter. The filter is
        // stored even before data arrives, so the first load uses it.
        this.filter = filter != null ? filter.getIfDefined() : null;
        // Before the first load, or before onCreateView has made the adapter, only the filter is
        // kept.
        if (statements == null || adapter == null) {
            return;
        }
        List<CorpCardStatement> shown = new ArrayList<>();
        for (CorpCardStatement statement : statements) {
            if (matches(statement)) {
                shown.add(statement);
            }
        }
        // Emptiness is checked before the header placeholder goes in, so a list that holds only
        // the header still counts as empty.
        boolean empty = shown.isEmpty();
        if (this.filter != null) {
            // For example, a filter with 3 matching statements gives the adapter the list [null,
            // s1, s2, s3].
            shown.add(0, null);
        }
        adapter.filter = this.filter;
        adapter.statements = shown;
        adapter.notifyDataSetChanged();
        if (!empty) {
            viewState.setContentShow();
        } else if (this.filter == null) {
            viewState.setEmptyShow(R.string.no_documents);
        } else {
            // The filter header stays reachable while nothing passes the filter.
            viewState.setEmptyShow(R.string.filter_nothing_found);
            viewState.contentShow();
        }
    }

    /**
     * Matches the accounts, the card number tail and the statement type of the filter.
     */
    public final boolean matches(CorpCardStatement statement) {
        // Without a filter, every statement matches.
        if (filter == null) {
            return true;
        }
        // A null or empty account list does not restrict. Otherwise the statement's accountId must
        // equal the persistentId of one chosen account.
        if (filter.accounts != null && !filter.accounts.isEmpty()) {
            boolean accountSelected = false;
            for (Account account : filter.accounts) {
                // A statement with a null accountId matches no chosen account.
                if (statement.accountId != null && account.persistentId == statement.accountId) {
                    accountSelected = true;
                    break;
                }
            }
            if (!accountSelected) {
                return false;
            }
        }
        // An empty panTail does not restrict. Otherwise the tail must be equal exactly, so a
        // statement with a null panTail fails.
        if (!TextUtils.isEmpty(filter.panTail) && !filter.panTail.equals(statement.panTail)) {
            return false;
        }
        // A null statementType accepts every type.
        return filter.statementType == null || filter.statementType == statement.type;
    }

    /**
     * Opens the statement popup together with the statement's account.
     */
    public void onDocumentOpen(CorpCardStatement statement) {
        // The account is looked up by the statement's accountId among this fragment's accounts,
        // and the result is passed on as it is.
        Account account = AppUtils.getAccountById(accounts, statement.accountId);
        CorpCardStatementPopupFragment popupFragment = new CorpCardStatementPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("statement_key", statement);
        bundle.putParcelable("json/getAccount", account);
        popupFragment.setArguments(bundle);
        popupClick(popupFragment);
    }
}
