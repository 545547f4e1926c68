/*
 * Shows the company's corporate cards grouped under the accounts they belong to, with
 * pull-to-refresh, a filter screen, card statements and a card request form. requestData sends two
 * requests, card-request availability and the card list, and each listener stores its result and
 * calls showContent. showContent returns early while requests are pending and none has failed.
 * Once it proceeds, it keeps only accounts that own at least one card, builds the adapter and
 * starts observing balances. A filter returned by a child screen reaches onFilter, which rebuilds
 * the adapter's rows. Cards, accounts, filter and the availability flag go into the saved state,
 * and the reload is skipped when a non-empty card list was restored.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardsRequest;
import ru.taltavia.faktura.jur.api.network.request.IsCorpCardRequestAvailable;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.OnlineBalanceViewModel;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.CorporateCardsAdapter;
import ru.taltavia.faktura.jur.ui.inner.DividerOnlyTypeDecoration;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class CorporateCardsFragment extends PreloadAccountsFragment implements SwipeRefreshLayout.OnRefreshListener,
        CorporateCardsAdapter.OnFilterChangedListener {

    /**
     * View references are assigned in onCreateView, so code that touches them must run after the
     * view exists.
     */
    public Toolbar toolbar;
    public ViewState viewState;
    public SwipeRefreshLayout swipeLayout;
    public RecyclerView recyclerView;
    public View cardRequestButton;
    /**
     * Taken from the activity's ViewModelProvider, so the balance cache is shared with any other
     * fragment of the same activity.
     */
    public OnlineBalanceViewModel balanceModel;
    public CorporateCardsAdapter adapter;

    /**
     * Null means not loaded yet. onRefresh resets it to null, and only showContent and the restore
     * path fill it.
     */
    public ArrayList<CorporateCard> cards;
    /**
     * After showContent this holds only accounts that have at least one card, and that narrowed
     * list is what gets saved.
     */
    public ArrayList<Account> accounts;
    public CorpCardsFilter filter;
    /**
     * Set by CardRequestAvailableListener. It chooses between the toolbar request item (when cards
     * exist) and the empty-state button (when none do).
     */
    public boolean isCardRequestAvailable;

    /**
     * Puts NEED_PRELOAD set to true in the arguments and tags the page name before returning the
     * new instance.
     */
    public static CorporateCardsFragment newInstance() {
        CorporateCardsFragment fragment = new CorporateCardsFragment();
        Bundle args = new Bundle();
        args.putBoolean("NEED_PRELOAD", true);
        fragment.setArguments(args);
        fragment.setPageNameExtra("corp-cards-page", null);
        return fragment;
    }

    @Override
    public void addProgress() {
        // Skips the extra progress indicator while the swipe spinner is already showing, and also
        // while the view has not been created yet.
        if (swipeLayout != null && !swipeLayout.isRefreshing()) {
            super.addProgress();
        }
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeLayout;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    /**
     * Recomputes which toolbar items are visible from the current cards, accounts and availability
     * flag. It then moves items to the overflow when more than two would be visible.
     */
    public final void invalidateOptionsMenu() {
        Menu menu = toolbar.getMenu();

        if (menu.findItem(R.id.filter_btn) != null) {
            // Filtering needs more than one card and at least one account. With a single card
            // there is nothing to narrow down.
            menu.findItem(R.id.filter_btn).setVisible(
                    cards != null && cards.size() > 1 && accounts != null && !accounts.isEmpty());
        }
        if (menu.findItem(R.id.statements_btn) != null) {
            menu.findItem(R.id.statements_btn).setVisible(
                    accounts != null && !accounts.isEmpty());
        }
        boolean isCardsPresent = cards != null && !cards.isEmpty();
        if (menu.findItem(R.id.request_card_btn) != null) {
            menu.findItem(R.id.request_card_btn).setVisible(isCardsPresent && isCardRequestAvailable);
        }
        // The empty-state button stands in for the toolbar item. It is shown only when a request
        // is allowed and there are no cards, so at most one of the two is visible.
        cardRequestButton.setVisibility(isCardRequestAvailable && !isCardsPresent ? View.VISIBLE : View.GONE);

        //Check if there are enough visible items (that can be kept as an icons in AppBar).
        int iconCount = 0;
        // Counts every visible item in the menu, not only the three handled above. Example:
        // filter, statements and request all visible gives 3, which takes the branch that sends
        // statements and request to the overflow.
        for (int i = 0; i < menu.size(); i++) {
            iconCount += menu.getItem(i).isVisible() ? 1 : 0;
        }

        // MenuBuilder hides icons of overflow items by default. This makes the alternate icons set
        // below visible there.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }
        if (iconCount > 2) {
            menu.findItem(R.id.statements_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.request_card_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.findItem(R.id.statements_btn).setIcon(R.drawable.ic_menu_statements_small);
            menu.findItem(R.id.request_card_btn).setIcon(R.drawable.ic_menu_create_card);
        } else {
            menu.findItem(R.id.statements_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.request_card_btn).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            menu.findItem(R.id.statements_btn).setIcon(R.drawable.ic_menu_statements);
            menu.findItem(R.id.request_card_btn).setIcon(R.drawable.ic_menu_create);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Child screens report back through these result keys: any "refreshKey" result (the
        // confirmation sends an empty bundle) reloads; a filter result holding null clears the filter.
        getParentFragmentManager().setFragmentResultListener(
                "refreshKey", this, new CorporateCardsFragmentRefreshResultListener(this));

        getParentFragmentManager().setFragmentResultListener(
                "appliedFilter", this, new CorporateCardsFragmentFilterResultListener(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_cards, container, false);

        // The empty state of this view uses the empty_cards drawable.
        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_cards);

        balanceModel = new ViewModelProvider(requireActivity()).get(OnlineBalanceViewModel.class);

        toolbar = view.findViewById(R.id.toolbar);
        // Toolbar item clicks go through onOptionsItemSelected, the same path as a regular options
        // menu.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(new CorporateCardsFragmentBackClickListener(this));
        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setBackgroundResource(R.color.skeleton_color);
        UiUtils.setColorSchemeResources(swipeLayout);

        recyclerView = view.findViewById(R.id.content);

        // Inflating into the empty container makes the request button part of the empty state. Its
        // visibility is then controlled by invalidateOptionsMenu.
        inflater.inflate(R.layout.empty_card_request_btn, (ViewGroup) view.findViewById(R.id.empty));
        cardRequestButton = view.findViewById(R.id.card_request_button);
        cardRequestButton.setOnClickListener(v -> {
            BaseFragment formFragment = new CorpCardRequestFormFragment();
            formFragment.setPageNameExtra("corp-card-request-form-page", null);
            innerClick(formFragment);
        });

        DividerItemDecoration dividerItemDecoration = new DividerOnlyTypeDecoration(
                view.getContext(), DividerItemDecoration.VERTICAL, R.layout.item_corp_card);
        Drawable dividerDrawable = view.getContext().getDrawable(R.drawable.divider_left_80);
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        if (dividerDrawable != null) {
            dividerItemDecoration.setDrawable(dividerDrawable);
        }
        recyclerView.addItemDecoration(dividerItemDecoration);

        AppUtils.applyTopInset(toolbar);
        AppUtils.applyBottomInset(recyclerView);

        // Runs before state is restored, with whatever the fields currently hold, and showContent
        // calls it again once data arrives.
        invalidateOptionsMenu();

        //Restore state
        if (savedInstanceState != null) {
            // These keys match the ones written in onSaveInstanceState. A key that was never
            // written leaves its field null or false.
            cards = savedInstanceState.getParcelableArrayList("json/card/list");
            accounts = savedInstanceState.getParcelableArrayList("json/getAccounts");
            filter = savedInstanceState.getParcelable("corp_cards_filter_key");
            isCardRequestAvailable = savedInstanceState.getBoolean("json/card/availabilityStatusForCreateStatement");
        } else if (getArguments() != null) {
            // On first creation an initial filter can be passed in through the arguments under the
            // same key.
            filter = getArguments().getParcelable("corp_cards_filter_key");
        }

        // An empty restored list also triggers a reload, because onSaveInstanceState stores the
        // list even when it is empty.
        if (cards == null || cards.isEmpty()) {
            requestData();
        }

        return view;
    }

    /**
     * Rebuilds the adapter's flat row list. A null entry is placed before the matching cards of
     * each account, and adapter.accounts maps that row position to its account. Example with a
     * defined filter (offset 1), account A having two matching cards and account B one: A's header
     * key is 0+1=1, giving rows [null,c1,c2]. B's header key is 3+1=4, giving
     * [null,c1,c2,null,c3]. The final insert at 0 shifts the rows so that positions 1 and 4 are
     * the header nulls.
     */
    public final void onFilter(CorpCardsFilter filter) {
        this.filter = filter;
        CorporateCardsAdapter adapter = this.adapter;
        // With a single account there is nothing to choose between.
        if (filter != null && accounts != null && accounts.size() == 1) {
            // This modifies the same object stored in this.filter, so the account criterion is
            // dropped for later reapplications too.
            filter.accounts = null;
        }
        // Without accounts the rows are left as they are, and only emptiness is reported from the
        // adapter's current account map.
        if (accounts == null) {
            adapter.filterResultListener.isEmptyResult(adapter.accounts.size() == 0);
        } else {
            adapter.filter = filter;
            adapter.cards.clear();
            adapter.accounts.clear();
            CorpCardsFilter adapterFilter = adapter.filter;
            // One extra leading row is reserved when a filter is defined.
            int headerOffset = adapterFilter != null && adapterFilter.getIfDefined() != null ? 1 : 0;
            for (Account account : accounts) {
                if (account == null) {
                    continue;
                }
                // Account-level skip, using List.contains and therefore Account.equals. The
                // per-card account check further down compares persistentId instead.
                if (filter != null && filter.accounts != null && !filter.accounts.isEmpty()
                        && !filter.accounts.contains(account)) {
                    continue;
                }
                boolean isHeaderAdded = false;
                for (CorporateCard card : cards) {
                    boolean matches;
                    // When getIfDefined returns non-null, every non-empty criterion is combined
                    // with AND. Otherwise every card of the account matches.
                    if (filter != null && filter.getIfDefined() != null) {
                        if (!TextUtils.isEmpty(filter.panTail)) {
                            matches = card.panTail.equals(filter.panTail);
                        } else {
                            matches = true;
                        }
                        if (!TextUtils.isEmpty(filter.cardHolder)) {
                            matches &= card.holder.equals(filter.cardHolder);
                        }
                        if (filter.statuses != null && !filter.statuses.isEmpty()) {
                            matches &= filter.statuses.contains(card.status);
                        }
                        if (filter.accounts != null && !filter.accounts.isEmpty()) {
                            boolean isAccountSelected = false;
                            for (Account selectedAccount : filter.accounts) {
                                if (selectedAccount.persistentId == card.accountId) {
                                    isAccountSelected = true;
                                    break;
                                }
                            }
                            matches &= isAccountSelected;
                        }
                        // The expiry check applies only when both bounds are set. In exact mode
                        // the formatted expiry must equal maxDate, and otherwise both comparisons
                        // against minDate and maxDate must hold.
                        if (!TextUtils.isEmpty(filter.minDate) && !TextUtils.isEmpty(filter.maxDate)) {
                            Date date = TimeUtils.parseServerDate(card.expiredDate);
                            String expires = date != null ? TimeUtils.CARD_EXPIRES_DATE_FORMAT.format(date) : null;
                            matches &= filter.isExactDate ? filter.maxDate.equals(expires)
                                    : TimeUtils.compareCardExpiresTime(expires, filter.minDate) <= 0
                                    && TimeUtils.compareCardExpiresTime(expires, filter.maxDate) >= 0;
                        }
                    } else {
                        matches = true;
                    }
                    // Each card is tested once per account, so it lands only under the account
                    // whose persistentId matches its accountId.
                    if (!matches || card.accountId != account.persistentId) {
                        continue;
                    }
                    // The header is added only at the first matching card. Accounts with no match
                    // therefore get no header row and no entry in adapter.accounts.
                    if (!isHeaderAdded) {
                        adapter.accounts.put(adapter.cards.size() + headerOffset, account);
                        adapter.cards.add(null);
                        isHeaderAdded = true;
                    }
                    adapter.cards.add(card);
                }
            }
            if (headerOffset == 1) {
                adapter.cards.add(0, null);
            }
            // The result is reported as empty exactly when no account received a header row.
            adapter.filterResultListener.isEmptyResult(adapter.accounts.size() == 0);
        }
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterChanged(CorpCardsFilter filter) {
        onFilter(filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter_btn) {
            // When a filter already exists, its own availableStatuses field is overwritten before
            // it is handed to the filter screen.
            CorpCardsFilter filterToUse = filter != null ? filter : new CorpCardsFilter();

            // Collects each distinct non-null status among the loaded cards, sorted in natural
            // order, so the filter screen offers only statuses that occur.
            ArrayList<CorporateCard.Status> availableStatuses = new ArrayList<>();
            if (cards != null) {
                for (CorporateCard card : cards) {
                    if (card.status != null && !availableStatuses.contains(card.status)) {
                        availableStatuses.add(card.status);
                    }
                }
            }
            Collections.sort(availableStatuses);
            filterToUse.availableStatuses = availableStatuses;

            ArrayList<Account> allAccounts = accounts;

            CorporateCardsFilterFragment fragment = new CorporateCardsFilterFragment();
            Bundle args = new Bundle();
            args.putParcelable("corp_cards_filter_key", filterToUse);
            args.putParcelableArrayList("json/getAccounts", allAccounts);
            fragment.setArguments(args);
            fragment.setPageNameExtra("corp-cards-filter-page", null);

            innerClick(fragment);
            return true;
        } else if (item.getItemId() == R.id.statements_btn) {
            ArrayList<Account> allAccounts = accounts;

            androidx.fragment.app.Fragment fragment = new CorpCardStatementsFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("accounts_key", allAccounts);
            fragment.setArguments(args);

            innerClick(fragment);
            return true;
        } else if (item.getItemId() == R.id.request_card_btn) {
            BaseFragment fragment = new CorpCardRequestFormFragment();
            fragment.setPageNameExtra("corp-card-request-form-page", null);
            innerClick(fragment);
            return true;
        }
        // Items not handled here fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Clearing both lists makes showContent rebuild from fresh data. Clearing accountData
        // drops cached balances, so they are fetched again.
        cards = null;
        accounts = null;
        balanceModel.accountData.clear();
        requestAccounts(false);
        requestData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null lists are not written, so a restore after an unfinished load leaves them null and
        // onCreateView requests the data again.
        if (cards != null) {
            outState.putParcelableArrayList("json/card/list", cards);
        }
        if (accounts != null) {
            outState.putParcelableArrayList("json/getAccounts", accounts);
        }
        if (filter != null) {
            outState.putParcelable("corp_cards_filter_key", filter);
        }
        outState.putBoolean("json/card/availabilityStatusForCreateStatement", isCardRequestAvailable);
    }

    /**
     * Both requests are sent through sendRequest and complete independently, and each listener
     * calls showContent.
     */
    public final void requestData() {
        Request request = new IsCorpCardRequestAvailable();
        request.listener = new CardRequestAvailableListener(this);
        sendRequest(request);

        request = new GetCorpCardsRequest(true);
        request.listener = new CorpCardListListener(this);
        sendRequest(request);
    }

    @Override
    public void setAccounts(@NonNull AccountList accounts) {
        // Called with the preloaded AccountList, and it stores only that object's accounts list.
        this.accounts = accounts.accounts;
    }

    @Override
    public void showContent(@Nullable Bundle bundle) {
        // Returns early while any request is pending and none has failed. The content is built
        // after the last response or as soon as one request fails.
        if (!requestList.isEmpty() && !hasFailedRequests()) {
            return;
        }

        if (accounts != null && cards != null) {
            //Show accounts with cards only.
            ArrayList<Account> resultAccounts = new ArrayList<>();
            for (Account account : accounts) {
                for (CorporateCard card : cards) {
                    if (account != null && card.accountId == account.persistentId) {
                        resultAccounts.add(account);
                        break;
                    }
                }
            }
            accounts = resultAccounts;
        }

        // Missing or empty data on either side shows the empty state. On that branch
        // invalidateOptionsMenu below can show the request button.
        if (accounts == null || accounts.isEmpty() || cards == null || cards.isEmpty()) {
            viewState.setEmptyShow(R.string.corp_cards_empty);
        } else {
            viewState.setContentShow();
            // A new adapter is built on every pass, so any filtering applied to the previous one
            // is lost until onFilter runs below.
            adapter = new CorporateCardsAdapter(cards, accounts, recyclerView.getContext(),
                    new CorporateCardsFragmentCardClickListener(this), this,
                    new CorporateCardsFragmentFilterResultCallback(this));
            recyclerView.setAdapter(adapter);

            // Both listeners pass null, so each completed load drops cached balances before
            // observing them again.
            if (bundle == null) {
                balanceModel.accountData.clear();
            }
            for (Account account : accounts) {
                // The observers are tied to the view lifecycle and stop when the view is
                // destroyed.
                balanceModel.getBalance(account).observe(getViewLifecycleOwner(),
                        new CorporateCardsFragmentAccountObserver(this, account));
            }

            if (filter != null) {
                // Reapplies a saved or restored filter to the newly created adapter.
                onFilter(filter);
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * Stores the loaded card list on the fragment and then lets showContent decide whether
     * everything has arrived. The swipe layout is handed to the superclass together with the
     * fragment.
     */
    public static class CorpCardListListener extends InsteadOfContentRequestListener<CorporateCardsFragment> {

        public CorpCardListListener(CorporateCardsFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            fragment.cards = bundle.getParcelableArrayList("json/card/list");
            fragment.showContent(null);
        }
    }

    public static class CardRequestAvailableListener extends InsteadOfContentRequestListener<CorporateCardsFragment> {

        public CardRequestAvailableListener(CorporateCardsFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // A missing flag reads as false, which hides both the toolbar request item and the
            // empty-state button.
            fragment.isCardRequestAvailable = bundle.getBoolean("json/card/availabilityStatusForCreateStatement");
            fragment.showContent(null);
        }
    }
}
