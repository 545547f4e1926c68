/*
 * Builds the main screen: a pager of the client's open managed accounts at the top and, below it,
 * three tabs of operations for the account currently selected, with pull-to-refresh, an operations
 * filter and step-by-step tips for accounts that have corporate cards. onCreateView wires the
 * views, restores saved data and asks for corporate cards, while setAccounts receives the account
 * list and asks for its restrictions. Each request listener stores its result in a field and calls
 * showContent, which builds the account pager only once no request is still pending or one has
 * failed. Selecting an account page posts onAccountChanged, which swaps the operations adapter,
 * collects the page's leaf views for the fade-on-scroll behaviour, updates the statement text and
 * schedules tips. The tips and focus views are kept per page position in two parallel maps, and
 * corpCardTipStep tracks the tip being shown.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetAccountRestrictionsRequest;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardsRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankSettings;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.TipView;
import ru.taltavia.faktura.jur.ui.inner.FadeScrollBehavior;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;
import ru.taltavia.faktura.jur.ui.view.FocusView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

/** Главный экран */
public class MainPageFragment extends PreloadAccountsFragment
        implements SwipeRefreshLayout.OnChildScrollUpCallback,
                SwipeRefreshLayout.OnRefreshListener,
                View.OnClickListener,
                FilterFragment.OnFilterListener {

    //
    // View, controls
    //
    public TextView statementInfo;
    public ImageView statementIcon;
    /**
     * Always shows three tabs (all, income, write-offs) for the selected account; its adapter is
     * replaced on every account change.
     */
    public ViewPager operationsPager;
    /**
     * One page per open managed account; each page is tagged with its own position so
     * onAccountChanged can find it with findViewWithTag.
     */
    public ViewPager accountPager;
    public TabLayout accountTabs;
    public SwipeRefreshLayout swipeLayout;
    public BottomNavigationLayout bottomNavigation;
    public Toolbar toolbar;
    public FrameLayout frame;

    /**
     * Listens to the app bar offset; canChildScrollUp reads its verticalOffset, onCreateView sets
     * its threshold and onAccountChanged fills its dependentViews.
     */
    public FadeScrollBehavior scrollBehavior = new FadeScrollBehavior();
    /** Вью состояния экрана (загрузка, пусто, ошибка) */
    public ViewState viewState;

    /**
     * Null until accounts are loaded and again right after a refresh; null or empty makes
     * showContent show the empty state.
     */
    public ArrayList<Account> accounts;
    /**
     * Restrictions for all loaded accounts; getRestrictionsForAccount picks out one account's
     * entries.
     */
    public ArrayList<AccountRestriction> restrictions;
    /**
     * Null means not loaded yet; requestCorpCards only sends a request while this is null.
     */
    public ArrayList<CorporateCard> cards;
    /**
     * Set from the filter screen's result; onAccountChanged overwrites its currency with the
     * selected account's currency.
     */
    public Filter filter;
    /** Текущая валюта */
    public Currency currency;

    /** Состояние скролла пейджеров счетов и операций */
    public int scrollState;
    /** Положение пейджера счетов до перезагрузки */
    public int accountPagerPosition;
    /** Первая загрузка экрана */
    public boolean isFirstLoading;

    /** Текущий шаг проходящих подсказок по корпоративным картам */
    public int corpCardTipStep = -1;

    /**
     * Keyed by account page position; each list holds the three tips in order, so step n is at
     * index n - 1.
     */
    public SparseArray<List<TipView>> tips;
    /**
     * Parallel to tips: same key and same index per step, so showTips adds the focus view that
     * matches the tip it shows.
     */
    public SparseArray<List<FocusView>> focusViews;

    /**
     * Blocks the pull-to-refresh gesture while either pager is being dragged or settling, or while
     * the app bar is not fully expanded (offset other than 0). Both pagers write to the same
     * scrollState.
     */
    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        return scrollState != ViewPager.SCROLL_STATE_IDLE || scrollBehavior.verticalOffset != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the parent fragment manager and bound to this fragment's lifecycle, so a
        // filter applied on another screen under the "appliedFilter" key reaches onFilter.
        getParentFragmentManager().setFragmentResultListener(
                "appliedFilter", this, (key, bundle) -> {
                    onFilter(bundle.getParcelable("filter_key"));
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.fragment_main_page, container, false);
        // Handles the loading, empty and error states and shows the empty-accounts image when
        // there is nothing to list.
        viewState = new ViewState(layout, savedInstanceState, true, R.drawable.empty_accounts);

        swipeLayout = layout.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnChildScrollUpCallback(this);
        UiUtils.setColorSchemeResources(swipeLayout);

        final AppBarLayout appBarLayout = swipeLayout.findViewById(R.id.accounts_appbar);
        appBarLayout.addOnOffsetChangedListener(scrollBehavior);
        appBarLayout.findViewById(R.id.accounts_view);
        accountPager = appBarLayout.findViewById(R.id.account_pager);
        accountPager.setPageMargin(Metrics.dpToPx(10));
        // Shifting each page by width * -position cancels the pager's own horizontal slide, so
        // pages stay in place and cross-fade instead. For example, at position 0.25 a page has
        // alpha 0.75, and at position 1 or beyond it is invisible, so only the pages next to the
        // current one can be seen.
        accountPager.setPageTransformer(false, (page, position) -> {
            page.setTranslationX(page.getWidth() * -position);
            page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
            page.setVisibility(Math.abs(position) >= 1f ? View.INVISIBLE : View.VISIBLE);
        });
        accountTabs = appBarLayout.findViewById(R.id.account_tabs);
        accountTabs.setupWithViewPager(accountPager, true);
        accountPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageSelected(int position) {
                // Posted so that onAccountChanged runs after the pager has finished handling the
                // selection and laid out the page.
                accountPager.post(() -> onAccountChanged(position));
            }
        });

        operationsPager = swipeLayout.findViewById(R.id.pager);
        // A limit of 2 keeps all three operation tabs alive at once, so switching tabs does not
        // recreate them.
        operationsPager.setOffscreenPageLimit(2);
        final TabLayout statementType = swipeLayout.findViewById(R.id.tabs);
        statementType.setupWithViewPager(operationsPager, true);
        operationsPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }

            @Override
            public void onPageSelected(int position) {
                // Logs a page event that matches the tab: 0 is all operations, 1 incoming, 2
                // outgoing.
                if (position == 0) {
                    AppUtils.logPageEvent("statement-page", null);
                } else if (position == 1) {
                    AppUtils.logPageEvent("statement-credit-page", null);
                } else if (position == 2) {
                    AppUtils.logPageEvent("statement-debet-page", null);
                }
            }
        });

        bottomNavigation = layout.findViewById(R.id.bottom_navigation);
        // Marks the main page item as selected in the shared bottom navigation.
        bottomNavigation.setSelectedItemId(R.id.menu_main_page);

        toolbar = layout.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(new MainPageMenuItemClickListener(this));

        UiUtils.setupClientSpinner((AppCompatSpinner) toolbar.findViewById(R.id.org_spinner), this, R.id.menu_main_page);

        // порог срабатывания поведения скролла - нижняя граница тулбара на экране
        final int threshold;
        if (toolbar == null) {
            threshold = 0;
        } else {
            // getLocationOnScreen writes x and y into viewLocation, and index 1 is the toolbar's
            // top on screen. For example, a toolbar 56 px high at y = 24 gives a threshold of 80 +
            // OFFSET.
            toolbar.getLocationOnScreen(scrollBehavior.viewLocation);
            threshold = toolbar.getHeight() + scrollBehavior.viewLocation[1] + FadeScrollBehavior.OFFSET;
        }
        scrollBehavior.threshold = threshold;

        // The filter button makes sense only when there are accounts; showContent repeats this
        // check once loading finishes.
        final MenuItem item = toolbar.getMenu().findItem(R.id.filter_btn);
        if (item != null) {
            item.setVisible(accounts != null && !accounts.isEmpty());
        }

        statementInfo = layout.findViewById(R.id.statement_info);
        statementIcon = layout.findViewById(R.id.img_statement);
        frame = requireActivity().findViewById(R.id.content_frame);
        AppUtils.applyBottomInset(bottomNavigation);
        AppUtils.applyTopInset(toolbar);

        // True only on a fresh start; showContent uses it to jump to the account from the
        // arguments and to notify the activity once.
        isFirstLoading = savedInstanceState == null;
        // These keys must match the ones written in onSaveInstanceState; restored restrictions and
        // cards stop those requests from being sent again.
        if (savedInstanceState != null) {
            accounts = savedInstanceState.getParcelableArrayList("accounts_key");
            restrictions = savedInstanceState.getParcelableArrayList("json/getAccountRestrictions");
            cards = savedInstanceState.getParcelableArrayList("json/card/list");
            filter = savedInstanceState.getParcelable("filter_key");
            accountPagerPosition = savedInstanceState.getInt("account_pager_position");
            corpCardTipStep = savedInstanceState.getInt("corp_card_tip_step_key");
        }

        // After a restore, cards is already set and no request is sent.
        requestCorpCards();
        return layout;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeLayout;
    }

    @Override
    public void addProgress() {
        // Skips the generic progress indicator while the swipe spinner is already showing, so only
        // one progress view is visible.
        if (!swipeLayout.isRefreshing()) {
            super.addProgress();
        }
    }

    @Override
    public void setAccounts(AccountList accountList) {
        // Keeps only open managed accounts. Restrictions are requested only when at least one
        // account exists, and that request's listener ends by calling showContent.
        accounts = accountList != null ? accountList.getOpenManagedAccounts() : null;
        if (accounts != null && !accounts.isEmpty()) {
            Request request = new GetAccountRestrictionsRequest(accounts);
            request.listener = new RestrictionsRequestListener(this);
            sendRequest(request);
        }
    }

    @Override
    public void showContent(Bundle data) {
        // Called by both request listeners and the base class. It returns while requestList still
        // holds requests and none has failed, so the full screen is built only after the last
        // request ends or after a failure.
        if (!requestList.isEmpty() && !hasFailedRequests()) {
            return;
        }

        final long accountId = getAccountId();
        bottomNavigation.setListener(new MainPageNavigationListener(this));

        if (accounts != null && !accounts.isEmpty()) {
            // помечаем счета, к которым привязаны корпоративные карты
            if (accounts != null && cards != null) {
                for (Account account : accounts) {
                    for (CorporateCard card : cards) {
                        // An account is flagged when any card's accountId equals its persistentId;
                        // the inner loop stops at the first match.
                        if (card.accountId == account.persistentId) {
                            account.hasCorporateCards = true;
                            break;
                        }
                    }
                }
            }

            final AccountsPagerAdapter adapter = new AccountsPagerAdapter(accounts);
            // Keeping every account page instantiated lets findViewWithTag and the eye-toggle loop
            // over the pager's children reach all pages.
            accountPager.setOffscreenPageLimit(accounts.size());
            accountPager.setAdapter(adapter);
            // Restores the page saved before a refresh or recreation; moving to a non-zero page
            // fires onPageSelected, which posts onAccountChanged.
            if (accountPagerPosition > 0) {
                accountPager.setCurrentItem(accountPagerPosition);
            }
            accountTabs.setVisibility(accounts.size() == 1 ? View.GONE : View.VISIBLE);
            viewState.setContentShow();

            // Setting page 0 fires no selection callback, so onAccountChanged(0) has to be posted
            // here by hand.
            if (accountPagerPosition == 0) {
                //Если задан счет из аргументов, первый счет обновляется только когда это он
                boolean scrollTo;
                // 0 and -1 both mean no account was passed (see getAccountId).
                if (getAccountId() != 0L && getAccountId() != -1L) {
                    final long argumentAccountId = getAccountId();
                    int index = -1;
                    if (accounts != null) {
                        for (int i = 0; i < accounts.size(); i++) {
                            if (accounts.get(i).persistentId == argumentAccountId) {
                                index = i;
                                break;
                            }
                        }
                    }
                    // Scroll is needed when the argument account is first (index 0) or absent
                    // (-1), or when this is not the first load. For example, an argument account
                    // at index 2 on the first load gives false, and the loop below selects page 2
                    // instead.
                    scrollTo = index <= 0 || !isFirstLoading;
                } else {
                    scrollTo = true;
                }
                if (scrollTo) {
                    accountPager.post(() -> onAccountChanged(0));
                }
            }

            if (isFirstLoading) {
                // Starts at 1 because page 0 is already current; the loop does not stop early, so
                // with repeated ids the last match wins.
                for (int i = 1; i < accounts.size(); i++) {
                    if (accounts.get(i).persistentId == accountId) {
                        accountPager.setCurrentItem(i);
                    }
                }
            }
        } else {
            viewState.setEmptyShow(R.string.no_accounts);
        }

        if (isFirstLoading) {
            isFirstLoading = false;
            final MainActivity activity = (MainActivity) getActivity();
            if (activity != null) {
                // Runs once per fresh start. The account id is passed as text, so it can be "-1"
                // or "0" when no account came in the arguments.
                activity.onFirstPageLoaded(false);
                activity.setShortcutOpened(String.valueOf(accountId));
            }
        }

        final MenuItem item = toolbar.getMenu().findItem(R.id.filter_btn);
        if (item != null) {
            item.setVisible(accounts != null && !accounts.isEmpty());
        }
    }

    @Override
    public void onClick(View v) {
        // Each account page carries its Account in tag_account and uses this fragment as its click
        // listener; the popup gets only that account's restrictions.
        final Account account = (Account) v.getTag(R.id.tag_account);
        final ArrayList<AccountRestriction> restrictions = getRestrictionsForAccount(account.persistentId);
        AccountPopupFragment fragment = new AccountPopupFragment();
        Bundle args = new Bundle();
        args.putParcelable("account_key", account);
        args.putParcelableArrayList("json/getAccountRestrictions", restrictions);
        fragment.setArguments(args);
        fragment.setPageNameExtra("account-balance-page", null);
        popupClick(fragment);
    }

    @Override
    public void onRefresh() {
        // Clearing the data makes requestCorpCards send a new request and keeps showContent
        // waiting for fresh results; the current page is saved so showContent can return to it.
        accounts = null;
        cards = null;
        restrictions = null;
        accountPagerPosition = accountPager.getCurrentItem();
        requestAccounts(false);
        requestCorpCards();
    }

    @Override
    public void onFilter(Filter filter) {
        this.filter = filter;
        if (operationsPager.getAdapter() != null) {
            // notifyDataSetChanged makes the adapter call getItemPosition for each operation
            // fragment, which passes the new filter on without recreating the fragments.
            operationsPager.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("accounts_key", accounts);
        outState.putParcelableArrayList("json/getAccountRestrictions", restrictions);
        outState.putParcelableArrayList("json/card/list", cards);
        outState.putParcelable("filter_key", filter);
        // The live pager position is saved, not accountPagerPosition, so a restore returns to the
        // page the user last saw.
        outState.putInt("account_pager_position", accountPager.getCurrentItem());
        outState.putInt("corp_card_tip_step_key", corpCardTipStep);
    }

    @Override
    public void onDestroyView() {
        if (tips != null) {
            final int step;
            // Stores true under the key that instantiateItem and onAccountChanged read before they
            // create or show tips, so tips still in progress can continue after the view is
            // recreated.
            if (isCorpCardTipsShown()) {
                step = corpCardTipStep;
                FakturaApp.getPrefs().edit().putBoolean("corp_cards_tips_key", true).apply();
            } else {
                step = -1;
            }

            // Dismissing each open popup also fires its dismiss listener, so the step is taken
            // before the loop and written back after it, keeping the step that was current.
            for (int i = 0; i < tips.size(); i++) {
                int key = tips.keyAt(i);
                for (TipView tip : tips.get(key)) {
                    if (tip.tipWindow != null) {
                        tip.tipWindow.dismiss();
                    }
                }
            }

            corpCardTipStep = step;
        }

        super.onDestroyView();
    }

    /**
     * Builds a highlight over the child with childId inside parentView, moved down by shift
     * pixels, with a new unique id. It is appended to result, so the order of calls sets the step
     * index.
     */
    public final void createFocusView(ViewGroup parentView, List<FocusView> result, @IdRes int childId, int shift) {
        final FocusView view = new FocusView(getContext());
        view.setFocusedView(parentView.findViewById(childId));
        view.setVerticalShift(shift);
        view.setId(View.generateViewId());
        result.add(view);
    }

    /** Вернет {@code true} если сейчас проходят подсказки по корпоративным картам */
    public final boolean isCorpCardTipsShown() {
        // -1 means no tip sequence is in progress; showTips sets a 1-based step.
        return corpCardTipStep != -1;
    }

    /** Получаем аккаунт с которым выбрали запустить приложение */
    public final long getAccountId() {
        // Returns -1 when there are no arguments, and 0 (Bundle's default) when the arguments lack
        // the key.
        return getArguments() != null ? getArguments().getLong("json/getAccount") : -1;
    }

    /**
     * step is 1-based and read from both tips and focusViews at index step - 1; a step beyond the
     * list size is ignored. The step counter is set before the popup opens, so onDestroyView and
     * onAccountChanged see the tip being shown.
     */
    public final void showTips(int position, int step) {
        if (tips == null) return;

        final List<TipView> list = tips.get(position);
        if (list == null || step > list.size()) return;
        corpCardTipStep = step;

        final TipView tip = tips.get(position).get(step - 1);
        final View content = LayoutInflater.from(tip.anchorView.getContext()).inflate(tip.layoutId, null);
        tip.tipWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tip.tipWindow.setOnDismissListener(tip.listener::onDismiss);
        final boolean isLast = tip.stepNumber == tip.maxSteps;
        // The "step x of y" label is filled only for steps before the last; for example, tip 2 of
        // 3 gets the string formatted with 2 and 3.
        if (!isLast) {
            ((TextView) content.findViewById(R.id.step)).setText(tip.anchorView.getResources()
                    .getString(R.string.tips_step, tip.stepNumber, tip.maxSteps));
        }
        // Close ends the sequence by reporting the tip as last, while Next reports it as last only
        // on the final step.
        content.findViewById(R.id.close).setOnClickListener(v -> {
            tip.tipWindow.dismiss();
            tip.listener.onNext(tip.stepNumber, true);
        });
        content.findViewById(R.id.next).setOnClickListener(v -> {
            tip.tipWindow.dismiss();
            tip.listener.onNext(tip.stepNumber, isLast);
        });
        // Drop-down tips hang under their anchor; the others are placed in the anchor's window by
        // gravity alone, as with the bottom-end tip over the navigation bar.
        if (tip.showAsDropDown) {
            tip.tipWindow.showAsDropDown(tip.anchorView, 0, 0, tip.gravity);
        } else {
            tip.tipWindow.showAtLocation(tip.anchorView, tip.gravity, 0, 0);
        }
        // The focus view goes into the activity's content frame, so it is drawn over the whole
        // screen rather than inside the pager page.
        frame.addView(focusViews.get(position).get(step - 1));
    }
    /** Возвращает массив ограничений только для выбранного счета */
    public final ArrayList<AccountRestriction> getRestrictionsForAccount(long accountId) {
        // Always returns a new list, empty when restrictions are not loaded, so callers can test
        // isEmpty without a null check.
        final ArrayList<AccountRestriction> list = new ArrayList<>();
        if (restrictions != null) {
            for (final AccountRestriction r : restrictions) {
                if (r.accountId == accountId) {
                    list.add(r);
                }
            }
        }
        return list;
    }

    public final void onAccountChanged(int position) {
        // Runs from posted and delayed callbacks, so the fragment may already be detached or the
        // accounts cleared by a refresh; both cases end here.
        if (!isAdded()) {
            return;
        }

        if (accounts == null || accounts.size() <= position) return;

        final Account account = accounts.get(position);
        currency = account.currency;
        if (filter != null) {
            filter.currency = currency;
        }
        // зависимые виды - все видимые конечные виды страницы счета
        scrollBehavior.dependentViews.clear();
        // Breadth-first walk from the page: only visible views are expanded, groups add their
        // children to the queue, and leaves become dependent views. A null page stops the walk at
        // once.
        final ArrayList<View> queue = new ArrayList<>();
        final View page = accountPager.findViewWithTag(position);
        // the page transformer may not have shown the selected page yet
        if (page != null) {
            page.setVisibility(View.VISIBLE);
        }
        queue.add(page);
        while (!queue.isEmpty()) {
            final View child = queue.remove(0);
            if (child != null && child.getVisibility() == View.VISIBLE) {
                if (child instanceof ViewGroup) {
                    final ViewGroup group = (ViewGroup) child;
                    for (int i = 0; i < group.getChildCount(); i++) {
                        queue.add(group.getChildAt(i));
                    }
                } else {
                    scrollBehavior.dependentViews.add(child);
                }
            }
        }
        if (getContext() != null) {
            //Changes data for operations from page to page
            final int id = operationsPager.getCurrentItem();
            operationsPager.setAdapter(new OperationsAdapter(getChildFragmentManager(), account));
            operationsPager.setCurrentItem(id);
        }
        // The statement row and icon appear only for accounts that have a statement state.
        statementInfo.setVisibility(account.statementState != null ? View.VISIBLE : View.GONE);
        statementIcon.setVisibility(account.statementState != null ? View.VISIBLE : View.GONE);
        String accountInfo = null;
        if (account.isStatementUpdateTimeSet()) {
            accountInfo = getString(R.string.account_statement_last_update, account.statementState.lastStatementUpdate);
        }
        final String refresh = getString(R.string.account_statement_refresh);
        // An expired statement shows the last update time, if set, with the refresh hint on a new
        // line, or the hint alone. A statement that has not expired shows the time or an empty
        // string.
        if (account.statementState != null) {
            statementInfo.setText(account.isStatementExpired() ?
                    ((accountInfo == null ? "" : accountInfo + "\n") + refresh)
                    :
                    (accountInfo == null ? "" : accountInfo));
        }
        // Tips run if a sequence is already in progress, or if they are enabled in prefs and this
        // page has tips; they resume at the current step or start at step 1.
        if (isCorpCardTipsShown()
                || (FakturaApp.getPrefs().getBoolean("corp_cards_tips_key", true) && tips != null && tips.get(position) != null)) {
            // подсказки показываются с задержкой после смены счета
            accountPager.postDelayed(() -> showTips(position, isCorpCardTipsShown() ? corpCardTipStep : 1), 300);
        }
    }

    public final void requestCorpCards() {
        // проверить что разрешено показывать корпоративные карты
        final Bank bank = BanksHelper.getCurrentBank();
        final BankSettings settings = bank != null ? bank.settings : null;
        // Corporate cards are requested only when both the current bank's settings and the app's
        // boolean resource allow them, and only while cards is null.
        boolean showCorpCards = settings != null && settings.showCorpCards
                && getResources().getBoolean(R.bool.show_corp_cards);

        if (cards == null && showCorpCards) {
            Request request = new GetCorpCardsRequest(false);
            final CorpCardListListener listener = new CorpCardListListener(this);
            request.listener = listener;
            sendRequest(request);
        }
    }

    /**
     * Пейджер счетов. Для счетов с корпоративными картами создает подсказки по ним.
     */
    public class AccountsPagerAdapter extends PagerAdapter {

        /** The enclosing fragment, read by the tip callbacks in ui.dialog. */
        public final MainPageFragment fragment = MainPageFragment.this;
        /** Открытые счета */
        public ArrayList<Account> accounts;
        /**
         * Read once from the keys prefs when the adapter is built; the eye button flips it, saves
         * it and repaints every page that exists.
         */
        public boolean isHideSum;

        public AccountsPagerAdapter(@NonNull ArrayList<Account> accounts) {
            this.accounts = accounts;
            isHideSum = FakturaApp.getKeysPrefs().getBoolean("is_hide_balance", false);
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            final ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.item_pager_account, container, false);
            final Account account = accounts.get(position);

            ((TextView) view.findViewById(R.id.name)).setText(account.name);
            //Счет с ограничениями выделяется цветом и значком
            if (!getRestrictionsForAccount(account.persistentId).isEmpty()) {
                ((TextView) view.findViewById(R.id.name)).setTextColor(UiUtils.DEBIT_TEXT);
                view.findViewById(R.id.ic_restriction).setVisibility(View.VISIBLE);
            }
            ((TextView) view.findViewById(R.id.number)).setText(account.getNumber());
            if (account.hasCorporateCards) {
                //show corporate card icon
                view.findViewById(R.id.ic_card).setVisibility(View.VISIBLE);
                //Create tips
                if (FakturaApp.getPrefs().getBoolean("corp_cards_tips_key", true)) {
                    // Created lazily by the first page that has corporate cards; a page created
                    // again for the same position replaces its entry.
                    if (tips == null) {
                        tips = new SparseArray<>();
                    }

                    // One listener is shared by all three tips of this page and knows the page
                    // position, so it can move to the next step on the same page.
                    final TipView.NextListener listener = new MainPageFragmentCorpCardTipListener(this, position);

                    List<TipView> list = new ArrayList<>(3);
                    // Steps 1 and 2 point at the card icon and the balance and drop down below
                    // them. Step 3 points at the bottom navigation and is placed at the bottom-end
                    // of the window.
                    list.add(new TipView(view.findViewById(R.id.ic_card),
                            R.layout.item_corp_card_tip_1,
                            listener,
                            1,
                            3,
                            true,
                            Gravity.BOTTOM));
                    list.add(new TipView(view.findViewById(R.id.sum),
                            R.layout.item_corp_card_tip_2,
                            listener,
                            2,
                            3,
                            true,
                            Gravity.BOTTOM));
                    list.add(new TipView(bottomNavigation,
                            R.layout.item_corp_card_tip_3,
                            listener,
                            3,
                            3,
                            false,
                            Gravity.BOTTOM | Gravity.END));

                    tips.put(position, list);

                    if (focusViews == null) {
                        focusViews = new SparseArray<>();
                    }
                    // Built in the same order as the tips above so that index step - 1 gives the
                    // matching highlight.
                    ArrayList<FocusView> scrims = new ArrayList<>();

                    createFocusView(view, scrims, R.id.ic_card, 0);
                    createFocusView(view, scrims, R.id.sum, 0);
                    // The third highlight targets the icon inside the navigation's menu_other
                    // item, moved 4 dp down.
                    createFocusView((ViewGroup) bottomNavigation.findViewById(R.id.menu_other), scrims, R.id.icon, Metrics.dpToPx(4));

                    focusViews.put(position, scrims);
                }
            }
            if (account.isTransit) {
                view.findViewById(R.id.transit).setVisibility(View.VISIBLE);
            }

            //Amount of money
            final String amount = NumberUtils.formatSumCur(account.saldo, account.getCurrencyCode());
            // Shows the formatted balance, or a mask when hiding is on.
            showHideSum(view, amount, isHideSum);

            view.findViewById(R.id.eye).setOnClickListener(v -> {
                isHideSum = !isHideSum;
                FakturaApp.getKeysPrefs().edit().putBoolean("is_hide_balance", isHideSum).apply();
                // Repaints every page the pager holds, using the Account stored in each page's
                // tag; pages without that tag are skipped.
                for (int i = 0; i < accountPager.getChildCount(); i++) {
                    final View page = accountPager.getChildAt(i);
                    final Account pageAccount = (Account) page.getTag(R.id.tag_account);
                    if (pageAccount != null) {
                        showHideSum(page, NumberUtils.formatSumCur(pageAccount.saldo, pageAccount.getCurrencyCode()), isHideSum);
                    }
                }
            });

            // tag_account is read by onClick and by the eye loop, and the plain position tag is
            // what onAccountChanged searches with findViewWithTag.
            view.setTag(R.id.tag_account, account);
            view.setTag(position);
            view.setOnClickListener(MainPageFragment.this);
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        /**
         * An empty amount hides both the sum and the eye button; otherwise the sum shows the
         * masked text or the amount, and the eye icon shows the current state.
         */
        public final void showHideSum(View view, String amount, boolean isHideSum) {
            final TextView sumTxt = view.findViewById(R.id.sum);
            final ImageView eye = view.findViewById(R.id.eye);

            sumTxt.setText(isHideSum ? "••••" : amount);
            sumTxt.setVisibility(TextUtils.isEmpty(amount) ? View.GONE : View.VISIBLE);
            eye.setVisibility(!TextUtils.isEmpty(amount) ? View.VISIBLE : View.GONE);
            eye.setImageResource(isHideSum ? R.drawable.ic_close_eye : R.drawable.ic_open_eye);
        }
    }

    /**
     * Three fixed tabs of operations for one account; onAccountChanged builds a new one for each
     * account selection.
     */
    public class OperationsAdapter extends FragmentPagerAdapter {

        public Account account;
        /** Узнаем разрешена ли загрузка выписки с сервера */
        public boolean isStatementAllowed;

        public OperationsAdapter(@NonNull FragmentManager fm, Account account) {
            // With this behaviour only the visible tab is resumed, and the other tabs stay started
            // but not resumed.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.account = account;
            // Without settings, or with statement requests not allowed, tabs get no type and no
            // filter.
            isStatementAllowed = account.settings != null && account.settings.statementRequestAllow;
        }

        /**
         * Maps tab 1 to incoming, tab 2 to outgoing and any other tab to all; it returns null when
         * statements are not allowed.
         */
        public final String getTypeByPosition(int position) {
            if (!isStatementAllowed) {
                return null;
            }
            switch (position) {
                case 1:
                    return "INCOMING";
                case 2:
                    return "OUTCOMING";
                default:
                    return "ALL";
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        /**
         * Called only when the child fragment manager holds no fragment for this position yet; it
         * builds a MotionsFragment whose arguments carry type, account id and filter.
         */
        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            final String type = getTypeByPosition(position);
            final long id = account.persistentId;
            final Filter allFilter = isStatementAllowed ? filter : null;
            final androidx.fragment.app.Fragment fragment = new MotionsFragment();
            final Bundle args = new Bundle();
            args.putString("type_key", type);
            args.putInt("max_size", 0);
            args.putLong("acc_id_key", id);
            args.putParcelable("filter_key", allFilter);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter reuses a fragment already in the child fragment manager for the
            // same container and position, even after a new adapter is set. Rewriting its
            // arguments here points the reused fragment at the new account.
            final MotionsFragment fragment = (MotionsFragment) super.instantiateItem(container, position);
            final String type = getTypeByPosition(position);
            final long id = account.persistentId;
            final Filter f = isStatementAllowed ? filter : null;
            Bundle args = fragment.getArguments();
            if (args != null) {
                args.putString("type_key", type);
                args.putInt("max_size", 0);
                args.putLong("acc_id_key", id);
                args.putParcelable("filter_key", f);
            }
            return fragment;
        }

        @Override
        public int getItemPosition(@NonNull Object item) {
            // Called for each fragment on notifyDataSetChanged, as in onFilter; it passes the
            // filter on, and POSITION_UNCHANGED keeps the existing fragments.
            if (isStatementAllowed) {
                ((MotionsFragment) item).onFilter(filter);
            }
            return POSITION_UNCHANGED;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position order as getTypeByPosition.
            switch (position) {
                case 1:
                    return getString(R.string.income);
                case 2:
                    return getString(R.string.write_offs);
                default:
                    return getString(R.string.all_operations);
            }
        }
    }

    /**
     * Stores the loaded corporate cards and calls showContent so accounts with cards get flagged;
     * showContent still waits if other requests are pending.
     */
    public static class CorpCardListListener extends InsteadOfContentRequestListener<MainPageFragment> {

        public CorpCardListListener(MainPageFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(@NonNull Bundle data) {
            fragment.cards = data.getParcelableArrayList("json/card/list");
            fragment.showContent(null);
        }
    }

    /**
     * Stores the account restrictions; when refreshing would end, it calls showContent in place of
     * the base removeSwipeRefreshing so the pages are built with the restrictions.
     */
    public static class RestrictionsRequestListener extends InsteadOfContentRequestListener<MainPageFragment> {

        public RestrictionsRequestListener(MainPageFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(@NonNull Bundle data) {
            fragment.restrictions = data.getParcelableArrayList("json/getAccountRestrictions");
        }

        @Override
        public void removeSwipeRefreshing() {
            fragment.showContent(null); //just show content instead
        }
    }
}
