/*
 * Builds the dashboard screen: it shows dashboard events in a RecyclerView, a scoring badge, and
 * pages of account balances grouped by currency in a ViewPager. On a fresh start, onCreateView
 * sends the dashboard and accounts requests, plus a notification-channel request when push
 * activation is required. The listener classes write their results into the fragment's fields and
 * then call showContent. showContent draws nothing until every pending request has finished or one
 * has failed. After that, local broadcasts adjust event counts in place, and onSaveInstanceState
 * keeps the loaded data so a recreated view needs no new requests.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.listener.OverContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetDashboardRequest;
import ru.taltavia.faktura.jur.api.network.request.GetEventCountRequest;
import ru.taltavia.faktura.jur.api.network.request.GetNotificationChannelsRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.BankSettings;
import ru.taltavia.faktura.jur.model.ClientNotification;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.DashboardEvent;
import ru.taltavia.faktura.jur.model.DashboardInfo;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.NotificationChannel;
import ru.taltavia.faktura.jur.model.ScoreInfo;
import ru.taltavia.faktura.jur.model.ScoreStatus;
import ru.taltavia.faktura.jur.model.Turnover;
import ru.taltavia.faktura.jur.model.TurnoverInfo;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.adapter.DashboardAdapter;
import ru.taltavia.faktura.jur.ui.inner.FadeScrollBehavior;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import ru.taltavia.faktura.jur.ui.view.SwipeRefreshExtendLayout;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

public class DashboardFragment extends PreloadAccountsFragment implements
		DashboardAdapter.Listener, SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback {

	/**
	 * Handles the dashboard response. setBundle stores the parsed DashboardInfo in the fragment.
	 * removeSwipeRefreshing then calls showContent, which draws whatever the fragment's fields
	 * hold at that moment.
	 */
	public static class ScoringRequestListener extends InsteadOfContentRequestListener<DashboardFragment> {
		public ScoringRequestListener(DashboardFragment fragment, SwipeRefreshLayout swipeRefresh) {
			super(fragment, swipeRefresh);
		}

		@Override
		public void removeSwipeRefreshing() {
			super.removeSwipeRefreshing();
			fragment.showContent(null);
		}

		@Override
		public void setBundle(Bundle b) {
			// This key matches the one used in onSaveInstanceState and onCreateView, so restored
			// and freshly loaded data land in the same field.
			fragment.dashboardInfo = b.getParcelable("json/dashboard/getAll");
		}
	}

	/**
	 * Handles the result of a GetEventCountRequest sent by UpdateReceiver. It replaces the count
	 * of one event type without a full dashboard reload.
	 */
	public static class EventCountRequestListener extends OverContentRequestListener<DashboardFragment> {
		public EventCountRequestListener(DashboardFragment fragment) {
			super(fragment);
		}

		@Override
		public void setBundle(Bundle b) {
			EventType event = EventType.getByName(b.getString("json/dashboard/"));
			String count = b.getString("COUNT_SET");
			// Results that arrive before the dashboard data or the adapter exist are dropped,
			// because there is no event list yet to patch.
			if (event != null && fragment.dashboardInfo != null && fragment.dashboardAdapter != null) {
				fragment.dashboardInfo.setEventCount(event, DashboardEvent.getIntCount(count));
				fragment.dashboardAdapter.setDashboardInfo(fragment.dashboardInfo);
			}
		}

		@Override
		public int getType() {
			return 4;
		}
	}

	/**
	 * Sent only when PushActivateFragment.isPushActivateRequired() holds. It passes a null swipe
	 * layout because this request is not tied to pull-to-refresh.
	 */
	public static class NotificationChannelsListener extends InsteadOfContentRequestListener<DashboardFragment> {
		public NotificationChannelsListener(DashboardFragment fragment) {
			super(fragment, null);
		}

		@Override
		public void removeSwipeRefreshing() {
			super.removeSwipeRefreshing();
			MainActivity activity = (MainActivity) fragment.getActivity();
			if (activity != null) {
				// The push-activation offer is opened only when the activity's onFirstPageLoaded
				// returns false and no PUSH channel was found; the child gets OFFER set to true.
				if (!activity.onFirstPageLoaded(fragment.isNeedPushActivate)) {
					if (fragment.isNeedPushActivate) {
						Fragment child = new PushActivateFragment();
						Bundle b = new Bundle();
						b.putBoolean("OFFER", true);
						child.setArguments(b);
						fragment.innerClick(child);
					}
				}
			}
			// showContent is still called here so this request, once finished, can release a
			// render that was waiting on it.
			fragment.showContent(null);
		}

		@Override
		public void setBundle(Bundle b) {
			ArrayList<ClientNotification> clientNotifications = b.getParcelableArrayList("json/notifications/getList");
			boolean hasPushChannel = false;
			// Only the first ClientNotification is inspected. A null or empty list, or a first
			// entry with no PUSH channel, leaves hasPushChannel false, so isNeedPushActivate
			// becomes true.
			if (clientNotifications != null && !clientNotifications.isEmpty()) {
				ClientNotification clientNotification = clientNotifications.get(0);
				ArrayList<NotificationChannel> notificationChannels = clientNotification.notificationChannelList;
				if (notificationChannels != null && !notificationChannels.isEmpty()) {
					for (NotificationChannel notification : notificationChannels) {
						if ("PUSH".equals(notification.notificationDeliveryType)) {
							hasPushChannel = true;
							break;
						}
					}
				}
			}
			fragment.isNeedPushActivate = !hasPushChannel;
		}
	}

	public SwipeRefreshExtendLayout swipeLayout;
	public View amlView;
	public View accountsView;
	public ViewPager accountPager;
	public TabLayout accountTabs;
	public DashboardAdapter dashboardAdapter;
	public BottomNavigationLayout bottomNavigation;
	/**
	 * Last ViewPager scroll state, recorded by the page listener and read by canChildScrollUp.
	 */
	public int scrollState;
	/**
	 * Saved and restored under the notifications key, so a recreated view keeps the push decision
	 * without repeating the channel request.
	 */
	public boolean isNeedPushActivate;
	/**
	 * Receives the accounts app bar offset changes; its verticalOffset field gates
	 * pull-to-refresh.
	 */
	public FadeScrollBehavior scrollBehavior = new FadeScrollBehavior();
	public DashboardInfo dashboardInfo;
	/**
	 * Holds only the open managed accounts picked in setAccounts, or null while not loaded.
	 */
	public ArrayList<Account> accounts;
	public ViewState viewState;
	/**
	 * Created and registered in each onCreateView, then unregistered in onDestroyView, so each
	 * view lifetime has exactly one registration.
	 */
	public UpdateReceiver receiver;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_dashboard, container, false);
		// Returned by getViewState, so the base class and showContent switch between content and
		// empty views through this object.
		viewState = new ViewState(v, savedInstanceState, true, R.drawable.empty_motions);

		//Recycler view part
		RecyclerView recyclerView = v.findViewById(R.id.recycler_view);
		recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
		dashboardAdapter = new DashboardAdapter(this, inflater);
		recyclerView.setAdapter(dashboardAdapter);

		//Set spinner
		Toolbar toolbar = v.findViewById(R.id.toolbar);
		AppCompatSpinner spinner = toolbar.findViewById(R.id.org_spinner);
		UiUtils.setupClientSpinner(spinner, this, R.id.menu_dashboard);
		//CHAT LOGIC
		Bank bank = BanksHelper.getCurrentBank();
		if (bank != null) {
			BankSettings bankSettings = bank.settings;
			if (bankSettings != null && bankSettings.isChatEnabled()) {
				MenuItem menuItem = toolbar.getMenu().findItem(R.id.chat_item);
				menuItem.setVisible(true);
				// The chat menu item and its click listener are set up only when the current bank
				// exists and its settings enable chat.
				toolbar.setOnMenuItemClickListener(new DashboardFragmentMenuItemClickListener(this));
			}
		}
		AppBarLayout accountsAppbar = v.findViewById(R.id.accounts_appbar);
		// Feeds the app bar offset into scrollBehavior, which canChildScrollUp reads.
		accountsAppbar.addOnOffsetChangedListener(scrollBehavior);

		//SwipeRefresh part
		swipeLayout = v.findViewById(R.id.swipe_refresh_layout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnChildScrollUpCallback(this);
		UiUtils.setColorSchemeResources(swipeLayout);

		amlView = v.findViewById(R.id.aml);
		accountsView = v.findViewById(R.id.accounts_view);
		accountPager = v.findViewById(R.id.view_pager);
		accountTabs = v.findViewById(R.id.tabs);
		accountTabs.setupWithViewPager(accountPager, true);
		//Bottom navigation part
		bottomNavigation = v.findViewById(R.id.bottom_navigation);
		bottomNavigation.setSelectedItemId(R.id.menu_dashboard);
		// Records the pager drag state so a horizontal swipe between account pages does not start
		// a pull-to-refresh.
		accountPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				scrollState = state;
			}
		});
		// A fresh view loads everything from the network. A recreated view reads the three saved
		// fields back instead and sends no request from here.
		if (savedInstanceState == null) {
			requestData();
			boolean isRequired = PushActivateFragment.isPushActivateRequired();
			if (isRequired) {
				Request request = new GetNotificationChannelsRequest();
				request.listener = new NotificationChannelsListener(this);
				sendRequest(request);
			}
		} else {
			accounts = savedInstanceState.getParcelableArrayList("json/getAccount");
			dashboardInfo = savedInstanceState.getParcelable("json/dashboard/getAll");
			isNeedPushActivate = savedInstanceState.getBoolean("json/notifications/getList");
		}

		receiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		EventType[] eventTypes = EventType.values();
		// Only the first five EventType constants, in declaration order, are registered as
		// actions. The extra "json/dashboard/" action asks the receiver to fetch an exact count
		// that was marked for reload.
		for (int i = 0; i < 5; i++) {
			filter.addAction(eventTypes[i].name());
		}
		filter.addAction("json/dashboard/");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered on the application context. The matching unregisterReceiver in onDestroyView
		// must use the same receiver instance.
		LocalBroadcastManager.getInstance(CoreApp.getAppContext()).registerReceiver(receiver, filter);

		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyBottomInset(bottomNavigation);

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver);
	}

	/**
	 * Clears the pending request list and drops the old data, so showContent waits for the new
	 * responses and never mixes stale and fresh values. The notification-channel check is not
	 * repeated.
	 */
	@Override
	public void onRefresh() {
		requestList.clear();
		dashboardInfo = null;
		accounts = null;
		requestData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null fields are left out of the bundle. On restore they read back as null, and
		// showContent then shows the empty state or hides the accounts area.
		if (dashboardInfo != null) {
			outState.putParcelable("json/dashboard/getAll", dashboardInfo);
		}
		if (accounts != null) {
			outState.putParcelableArrayList("json/getAccount", accounts);
		}
		outState.putBoolean("json/notifications/getList", isNeedPushActivate);
	}

	/**
	 * Skips the base progress indicator while the swipe spinner is already showing, so a
	 * pull-to-refresh does not display two indicators.
	 */
	@Override
	public void addProgress() {
		if (!swipeLayout.isRefreshing()) {
			super.addProgress();
		}
	}

	/**
	 * Sends the dashboard request and, through the base class, the accounts request. Both end in
	 * showContent, which waits until both have finished.
	 */
	public final void requestData() {
		Request request = new GetDashboardRequest();
		request.listener = new ScoringRequestListener(this, swipeLayout);
		sendRequest(request);
		requestAccounts(false);
	}

	@Override
	public void setAccounts(AccountList list) {
		// A null list leaves accounts null, and showContent then hides the accounts area.
		this.accounts = list != null ? list.getOpenManagedAccounts() : null;
	}

	/**
	 * Called after each request completes. It renders only once all pending requests are done or
	 * one has failed, then refreshes the event list, scoring badge, and account pages from the
	 * current fields.
	 */
	@Override
	public void showContent(Bundle data) {
		MainActivity activity = (MainActivity) getActivity();
		if (activity != null) {
			// When push activation is not required, the activity is told here that the first page
			// has loaded. Otherwise NotificationChannelsListener makes that call with its own
			// result.
			if (!PushActivateFragment.isPushActivateRequired()) {
				activity.onFirstPageLoaded(false);
			}
		}
		if (!requestList.isEmpty() && !hasFailedRequests()) {
			return;
		}
		bottomNavigation.setListener(new DashboardFragmentBottomNavigationListener(this));
		if (dashboardInfo != null) {
			dashboardAdapter.setDashboardInfo(dashboardInfo);
			viewState.setContentShow();
			ScoreInfo scoreInfo = dashboardInfo.score;
			// A missing score maps to ScoreStatus.forScore(-1). The badge views are still filled,
			// but the badge is hidden because scoreInfo is null.
			ScoreStatus scoreStatus = ScoreStatus.forScore(scoreInfo != null ? scoreInfo.score : -1);
			TextView statusTextView = amlView.findViewById(R.id.status);
			statusTextView.setText(scoreStatus.text);
			ImageView iconBack = amlView.findViewById(R.id.icon_bg);
			iconBack.setImageResource(scoreStatus.iconBackground);
			ImageView iconForeground = amlView.findViewById(R.id.icon);
			iconForeground.setImageResource(scoreStatus.dashboardIcon);
			amlView.setVisibility(scoreInfo != null ? View.VISIBLE : View.GONE);
			amlView.setOnClickListener(new DashboardFragmentWhitelabelClickListener(this, scoreStatus));
			Bundle aml = new Bundle();
			aml.putString("status", scoreStatus.name);
			// An analytics event carrying the status name is logged on every render that has
			// dashboard data.
			AppUtils.logEvent("main_page_whitelabelaccount_show", aml);
		} else {
			viewState.setEmptyShow(R.string.no_objects);
		}

		if (accounts != null && !accounts.isEmpty()) {
			// The pager adapter is rebuilt on every render. The current page index is read before
			// setAdapter and restored after it, so a refresh keeps the user on the same currency
			// page.
			AccountsPagerAdapter adapter = new AccountsPagerAdapter(accounts, dashboardInfo);
			// Pages are per currency and never outnumber accounts, so this limit keeps every page
			// instantiated.
			accountPager.setOffscreenPageLimit(accounts.size());
			int position = accountPager.getCurrentItem();
			accountPager.setAdapter(adapter);
			accountPager.setCurrentItem(position);
			// Tabs are hidden when all accounts share one currency, because then there is only one
			// page.
			accountTabs.setVisibility(adapter.getCount() != 1 ? View.VISIBLE : View.GONE);
			accountsView.setVisibility(View.VISIBLE);
			swipeLayout.setProgressViewScale(true);
		} else {
			accountsView.setVisibility(View.GONE);
			swipeLayout.setProgressViewScale(false);
		}
	}

	@Override
	public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
		// Blocks pull-to-refresh while the pager is being dragged or settling, or while the
		// recorded app bar offset is nonzero.
		return scrollState != ViewPager.SCROLL_STATE_IDLE || scrollBehavior.verticalOffset != 0;
	}

	/**
	 * Shows the onboarding popup once per event type. The preference keyed by the event name
	 * defaults to true and is set to false before the popup opens, so later calls do nothing. The
	 * popup text is the same for every event type.
	 */
	public final void showTips(EventType event) {
		boolean tipsShown = FakturaApp.getPrefs().getBoolean(event.name(), true);
		if (tipsShown) {
			FakturaApp.getPrefs().edit().putBoolean(event.name(), false).apply();
			MainActivity activity = (MainActivity) getActivity();
			if (activity != null) {
				TipsPopupFragment fragment = TipsPopupFragment.newInstance(0, R.string.dashboard_onboarding_title, R.string.dashboard_onboarding_text);
				activity.addPopupToBackStack(fragment);
			}
		}
	}

	/**
	 * Turns the account list into one page per currency. Each page shows the total balance, the
	 * debit and credit turnover totals, an expandable list of accounts, and a hide-balance toggle.
	 */
	public class AccountsPagerAdapter extends PagerAdapter {
		/** The enclosing fragment, read by the page click listeners. */
		public final DashboardFragment fragment = DashboardFragment.this;
		public ArrayList<Pair<Currency, ArrayList<Pair<Account, Turnover>>>> summaryList;
		public String date;
		public boolean isHidden;

		public AccountsPagerAdapter(ArrayList<Account> accounts, DashboardInfo info) {
			// The turnover start date is compared with today. When they match, the label reads
			// "today"; otherwise it shows that start date. With no turnover info, the date is null
			// and the from-date text is used.
			TurnoverInfo turnoverInfo = info != null ? info.motionsInfo : null;
			String dateFrom = TimeUtils.formatServerDate(TimeUtils.getToday());
			String dateTo = turnoverInfo != null ? turnoverInfo.dateFrom : null;
			boolean isToday = TimeUtils.isSameDay(dateFrom, dateTo);
			date = isToday ? FakturaApp.getContext().getString(R.string.today) : FakturaApp.getContext().getString(R.string.from_date, dateTo);
			SharedPreferences prefs = FakturaApp.getKeysPrefs();
			// Read once per adapter, so every page built by this adapter starts with the same
			// hidden state.
			isHidden = prefs.getBoolean("is_hide_balance", false);

			summaryList = new ArrayList<>();
			ArrayMap<Currency, ArrayList<Pair<Account, Turnover>>> summMap = new ArrayMap<>();

			ArrayList<Pair<Account, Turnover>> list;
			// Groups accounts by currency, keeping their order within each currency. Each account
			// is paired with the first turnover whose accountId equals its persistentId, or with
			// null when none matches.
			for (Account account : accounts) {
				list = summMap.get(account.currency);
				if (list == null) {
					list = new ArrayList<>();
					summMap.put(account.currency, list);
				}
				Turnover foundTurnover = null;
				if (turnoverInfo != null) {
					long accountId = account.persistentId;
					ArrayList<Turnover> arrayTurnover = turnoverInfo.amounts;
					if (arrayTurnover != null) {
						for (Turnover turnover : arrayTurnover) {
							if (turnover.accountId == accountId) {
								foundTurnover = turnover;
								break;
							}
						}
					}
				}
				list.add(new Pair<>(account, foundTurnover));
			}

			// Main currencies go first, the remaining ones follow in map order
			Currency[] defCurList = new Currency[]{Currency.RUB, Currency.USD, Currency.EUR};
			// Removing RUB, USD and EUR from the map places them first and keeps them out of the
			// second loop. For example, accounts in CNY, USD, RUB give pages in the order RUB,
			// USD, CNY.
			for (Currency currency : defCurList) {
				list = summMap.remove(currency);
				if (!(list == null || list.isEmpty())) {
					summaryList.add(new Pair<>(currency, list));
				}
			}

			// The remaining currencies follow in ArrayMap index order, which is sorted by key
			// hash, not by account order.
			for (int i = 0; i < summMap.size(); i++) {
				Currency currency = summMap.keyAt(i);
				list = summMap.valueAt(i);
				if (!(list == null || list.isEmpty())) {
					summaryList.add(new Pair<>(currency, list));
				}
			}
		}

		@Override
		public int getCount() {
			return summaryList.size();
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			Context context = container.getContext();
			LayoutInflater inflater = LayoutInflater.from(context);
			ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.item_accounts_summary, container, false);
			ExpandableLayout accountsLayout = pageView.findViewById(R.id.accounts);

			Pair<Currency, ArrayList<Pair<Account, Turnover>>> pairList = summaryList.get(position);
			// A null group becomes an empty list and a null currency becomes an empty code, so the
			// totals below stay zero instead of throwing.
			List<Pair<Account, Turnover>> list = pairList.second != null ? pairList.second : Collections.emptyList();
			String currency = pairList.first != null ? pairList.first.code : "";
			BigDecimal total = BigDecimal.ZERO;
			BigDecimal debitTotal = BigDecimal.ZERO;
			BigDecimal creditTotal = BigDecimal.ZERO;
			boolean isNeedHide = false;
			// A page with exactly one account is drawn without an account list: that account's own
			// statement opens from the balance instead.
			Account singleAccount = list.size() == 1 ? list.get(0).first : null;
			for (Pair<Account, Turnover> pair : list) {
				Account account = pair.first;
				Turnover turnover = pair.second;
				if (account != null) {
					// A row is inflated for every account so its amounts can be formatted, but it
					// is added to the page only when the page has more than one account.
					View accountsView = inflater.inflate(R.layout.item_account_with_turnover, pageView, false);
					((TextView) accountsView.findViewById(R.id.number)).setText(account.getNumber());
					((TextView) accountsView.findViewById(R.id.name)).setText(account.name);
					String saldo = NumberUtils.formatSumCur(account.saldo, currency);
					// The formatted balance is kept in a tag rather than set as text, so
					// setHiddenState can switch between the real value and the mask later without
					// reformatting.
					accountsView.findViewById(R.id.current).setTag(R.id.tag_req_key, NumberUtils.setFractionSpan(saldo != null ? saldo : "", R.style.Fractional_Regular));

					if (account.saldo != null) {
						total = total.add(account.saldo);
					}

					if (turnover != null) {
						// Debit is negated so it displays and sums as a negative value. Zero
						// amounts are skipped and their text fields stay empty; for example, a
						// debit of 150 and a credit of 0 give a debitTotal of -150 and an empty
						// credit field.
						BigDecimal debitAmount = turnover.debitAmount != null ? turnover.debitAmount.negate() : null;
						BigDecimal creditAmount = turnover.creditAmount;
						if (debitAmount != null && BigDecimal.ZERO.compareTo(debitAmount) != 0) {
							debitTotal = debitTotal.add(debitAmount);
							((TextView) accountsView.findViewById(R.id.debit_sum)).setText(NumberUtils.formatSignedSumCur(debitAmount, currency));
						}
						if (creditAmount != null && BigDecimal.ZERO.compareTo(creditAmount) != 0) {
							creditTotal = creditTotal.add(creditAmount);
							((TextView) accountsView.findViewById(R.id.credit_sum)).setText(NumberUtils.formatSignedSumCur(creditAmount, currency));
						}
					}
					// Only rows on multi-account pages open that account's statement. A
					// single-account page does this from the balance click set further down.
					if (singleAccount == null) {
						accountsView.setOnClickListener(v -> {
							MotionsFragment fragment = new MotionsFragment();
							Bundle b = new Bundle();
							b.putParcelable(AccountsFragment.ACCOUNT, account);
							// the statement page reads the account and its list under these keys
							b.putLong("acc_id_key", account.persistentId);
							b.putString("type_key", "ALL");
							fragment.setArguments(b);
							innerClick(fragment);
						});
						accountsLayout.addView(accountsView);
					}
					if (account.isStatementUpdateTimeSet() && singleAccount == null) {
						TextView tv = accountsView.findViewById(R.id.statement_state_last_update);
						tv.setVisibility(View.VISIBLE);
						tv.setText(getString(R.string.account_statement_last_update, account.statementState.lastStatementUpdate));
					}
					// True if any account on the page has an expired statement; this makes the
					// statement-refresh hint visible.
					isNeedHide = isNeedHide || account.isStatementExpired();
				}
			}

			TextView statement = pageView.findViewById(R.id.statement_info);
			ImageView updateImg = pageView.findViewById(R.id.img_statement);
			boolean areStatementsUpdatable = isNeedHide || (singleAccount != null && singleAccount.statementState != null);
			statement.setVisibility(areStatementsUpdatable ? View.VISIBLE : View.GONE);
			updateImg.setVisibility(areStatementsUpdatable ? View.VISIBLE : View.GONE);
			String lastUpdateText = null;
			// Example texts: a single expired account shows the last-update line, then the refresh
			// prompt; a single current account shows only the last-update line; a multi-account
			// page shows only the refresh prompt.
			if (singleAccount != null && singleAccount.isStatementUpdateTimeSet()) {
				lastUpdateText = getString(R.string.account_statement_last_update, singleAccount.statementState.lastStatementUpdate);
			}
			String updateText = getString(R.string.account_statement_refresh);
			if (singleAccount != null) {
				if (singleAccount.isStatementExpired()) {
					updateText = lastUpdateText + "\n" + updateText;
				} else {
					updateText = lastUpdateText;
				}
			}
			statement.setText(updateText);

			String balance = NumberUtils.formatSumCur(total, currency);
			// The total is stored as a tag, just like each row balance, for setHiddenState to
			// reveal or mask.
			pageView.findViewById(R.id.amount).setTag(R.id.tag_req_key, NumberUtils.setFractionSpan(balance != null ? balance : "", R.style.Fractional_Thin));
			TextView balanceTitle = pageView.findViewById(R.id.amount_title);
			// A single page gets the generic title, a ruble page gets the ruble title, and any
			// other page gets a title formatted with its currency code.
			if (summaryList.size() == 1) {
				balanceTitle.setText(R.string.single_balance);
			} else if (Currency.isRu(currency)) {
				balanceTitle.setText(R.string.ruble_balance);
			} else {
				balanceTitle.setText(getString(R.string.currency_balance, currency));
			}
			((TextView) pageView.findViewById(R.id.turnover_title)).setText(date);
			// When both totals are zero the turnover block is removed from the page.
			// setHiddenState then finds it missing and always shows the "no motions" text.
			boolean isTurnoverEmpty = BigDecimal.ZERO.compareTo(debitTotal) == 0 && BigDecimal.ZERO.compareTo(creditTotal) == 0;
			if (isTurnoverEmpty) {
				pageView.removeView(pageView.findViewById(R.id.turnover_visible));
			} else {
				((TextView) pageView.findViewById(R.id.debit_amount)).setText(NumberUtils.formatSumCur(debitTotal.abs(), currency));
				((TextView) pageView.findViewById(R.id.credit_amount)).setText(NumberUtils.formatSumCur(creditTotal.abs(), currency));
			}
			((TextView) pageView.findViewById(R.id.turnover_hidden)).setText(isTurnoverEmpty ? R.string.accounts_no_motions : R.string.accounts_has_motions);
			View arrow = pageView.findViewById(R.id.arrow);
			arrow.setVisibility(singleAccount == null ? View.VISIBLE : View.GONE);
			// Expanding works only while the arrow is visible, that is, on multi-account pages.
			// scaleY of -1 flips the arrow when the list is open.
			pageView.findViewById(R.id.amount).setOnClickListener(v -> {
				if (arrow.getVisibility() == View.VISIBLE) {
					accountsLayout.toggle();
					arrow.animate().scaleY(accountsLayout.isExpanded() ? -1 : 1).start();
				}
			});
			ImageView eye = pageView.findViewById(R.id.eye);
			// The hidden flag is shared by all pages and persisted, so the choice survives
			// restarts; the listener restyles the pages already shown.
			eye.setOnClickListener(new DashboardFragmentAccountsPagerHideBalanceClickListener(this));

			// On a single-account page this listener replaces the expand listener set above. The
			// eye icon is re-anchored to the balance row.
			if (singleAccount != null) {
				pageView.findViewById(R.id.amount).setOnClickListener(v -> {
					MotionsFragment motionsFragment = new MotionsFragment();
					Bundle b = new Bundle();
					b.putParcelable(AccountsFragment.ACCOUNT, singleAccount);
					b.putLong("acc_id_key", singleAccount.persistentId);
					b.putString("type_key", "ALL");
					motionsFragment.setArguments(b);
					innerClick(motionsFragment);
				});
				ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) eye.getLayoutParams();
				lp.topToTop = lp.bottomToBottom = R.id.amount;
			}
			// Applies the current mask before the page is attached, so the real values never flash
			// on screen while hidden.
			setHiddenState(pageView);

			// Inserts at the page index when the container has enough children, otherwise appends.
			if (position < container.getChildCount()) {
				container.addView(pageView, position);
			} else {
				container.addView(pageView);
			}
			return pageView;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// instantiateItem returns the page view itself, so the key object and the view are
			// compared by identity.
			return view == object;
		}

		/**
		 * Shows or masks the values on one page according to isHidden. Every child of the accounts
		 * layout must be an account row whose current-balance tag was set in instantiateItem.
		 */
		public final void setHiddenState(ViewGroup pageView) {
			ViewGroup accountsLayout = pageView.findViewById(R.id.accounts);
			for (int i = 0; i < accountsLayout.getChildCount(); i++) {
				ViewGroup accountsView = (ViewGroup) accountsLayout.getChildAt(i);
				TextView current = accountsView.findViewById(R.id.current);
				CharSequence currentReqValue = (CharSequence) current.getTag(R.id.tag_req_key);
				// An empty balance tag hides the row's balance entirely, whether or not masking is
				// on.
				current.setVisibility(currentReqValue.length() == 0 ? View.GONE : View.VISIBLE);
				current.setText(!isHidden ? currentReqValue : "••••");

				TextView debit = accountsView.findViewById(R.id.debit_sum);
				debit.setVisibility(debit.length() == 0 || isHidden ? View.GONE : View.VISIBLE);
				TextView credit = accountsView.findViewById(R.id.credit_sum);
				credit.setVisibility(credit.length() == 0 || isHidden ? View.GONE : View.VISIBLE);
				// The row's turnover note appears only while hidden and only if debit or credit
				// has text. For example, a row with a debit and hiding on shows the note instead
				// of the amounts.
				accountsView.findViewById(R.id.turnover_text).setVisibility(debit.length() == 0 && credit.length() == 0 || !isHidden ? View.GONE : View.VISIBLE);
			}

			ImageView eye = pageView.findViewById(R.id.eye);
			eye.setImageResource(isHidden ? R.drawable.ic_close_eye : R.drawable.ic_open_eye);
			TextView amountTextView = pageView.findViewById(R.id.amount);
			amountTextView.setText(!isHidden ? (CharSequence) amountTextView.getTag(R.id.tag_req_key) : "••••");
			View turnoverView = pageView.findViewById(R.id.turnover_visible);
			// The turnover block is null when instantiateItem removed it for zero turnover. In
			// that case only the "no motions" text is shown, even when balances are visible.
			if (turnoverView != null) {
				turnoverView.setVisibility(isHidden ? View.GONE : View.VISIBLE);
				pageView.findViewById(R.id.turnover_hidden).setVisibility(!isHidden ? View.GONE : View.VISIBLE);
			} else {
				pageView.findViewById(R.id.turnover_hidden).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Applies local broadcasts to the loaded dashboard. It either sets or shifts one event count,
	 * or fetches an exact count that was marked for reload.
	 */
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			EventType eventType = EventType.getByName(intent.getAction());
			// Broadcasts that arrive while the fragment is detached or before the dashboard has
			// loaded are ignored, and nothing is queued for later.
			if (isAdded() && dashboardInfo != null && dashboardAdapter != null) {
				if ("json/dashboard/".equals(intent.getAction())) {
					// The refresh type is cleared before the request is sent, so repeated
					// broadcasts send one request per mark rather than many.
					EventType eventForReload = dashboardInfo != null ? dashboardInfo.refreshType : null;
					if (dashboardInfo != null) {
						dashboardInfo.refreshType = null;
					}
					if (eventForReload != null) {
						Request request = new GetEventCountRequest(eventForReload);
						request.listener = new EventCountRequestListener(DashboardFragment.this);
						sendRequest(request);
					}
				} else if (eventType != null) {
					// A COUNT_SET extra, with -1 meaning absent, replaces the count outright and
					// takes precedence over a COUNT_CHANGE delta.
					int diff = intent.getIntExtra("COUNT_CHANGE", 0);
					int newValue = intent.getIntExtra("COUNT_SET", -1);
					if (newValue != -1) {
						dashboardInfo.setEventCount(eventType, newValue);
						dashboardAdapter.setDashboardInfo(dashboardInfo);
					} else if (diff != 0) {
						ArrayList<DashboardEvent> events = dashboardInfo.events;
						if (events != null && diff != 0) {
							for (DashboardEvent event : events) {
								if (event.type == eventType) {
									// A delta is applied only to nonzero counts below 100; for
									// example, a count of 5 with a diff of -1 becomes 4. A "99+"
									// count cannot be adjusted locally, so the event type is
									// marked for an exact reload on the next "json/dashboard/"
									// broadcast.
									if (!"99+".equals(event.count)) {
										int count = event.countInt;
										if (count != 0 && count < 100) {
											if (diff != 0) {
												event.setCount(count + diff);
											}
										}
									} else {
										dashboardInfo.refreshType = eventType;
									}
								}
							}
						}
						// The adapter is refreshed whenever a nonzero delta arrives, even if no
						// event matched.
						dashboardAdapter.setDashboardInfo(dashboardInfo);
					}
				}
			}
		}
	}
}
