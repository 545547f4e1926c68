/*
 * Runs the payments screen, a tabbed pager with one page per state in tabOrder: the draft state
 * gets its own fragment type, and every other state gets a payments list whose arguments carry the
 * state name and the current filter. A filter can arrive as a fragment result or through onFilter.
 * Either way it is stored, pushed to each live page through the adapter's getItemPosition during
 * notifyDataSetChanged, and then the tab icons and selection are reapplied. When the page changes,
 * the toolbar menu moves to the selected child, found by the tag recorded when that child was
 * instantiated. Title events from the activity-scoped ToolbarViewModel collapse or expand the app
 * bar.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.animation.AnimUtils;
import ru.taltavia.faktura.jur.ui.view.BottomNavigationLayout;
import ru.taltavia.faktura.jur.ui.view.LockableViewPager;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.viewmodel.ToolbarViewModel;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 */
public class PaymentsTabFragment extends PreloadAccountsFragment implements
		ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnChildScrollUpCallback, FilterFragment.OnFilterListener {

	/**
	 * Index i here is page i everywhere: it picks the page's fragment type, tab icon, title and
	 * logged page name, so reordering changes which state opens at position 0.
	 */
	public static Filter.State[] tabOrder = {
			Filter.State.PROCESSED, Filter.State.TO_SIGN, Filter.State.DRAFT, Filter.State.RETURNED, Filter.State.WAIT
	};
	public ViewState viewState;
	public LockableViewPager viewPager;
	public TabLayout tabLayout;
	/**
	 * Last pager scroll state reported by onPageScrollStateChanged and read by canChildScrollUp.
	 */
	public int scrollState;
	/**
	 * Current filter handed to every non-draft page; it is null until one is applied or restored
	 * from saved state.
	 */
	public Filter filter;
	public ToolbarViewModel toolbarViewModel;
	public final List<PaymentsFragment.VisibilityObserver> visibilityObservers = new ArrayList<>(1);
	public Toolbar toolbar;
	public BottomNavigationLayout bottomNavigation;
	public AppBarLayout appBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listener is tied to this fragment's lifecycle, and the result goes through onFilter
		// so pages refresh exactly as with a direct callback.
		getParentFragmentManager().setFragmentResultListener("appliedFilter", this, (requestKey, result) -> {
			Filter filter = result.getParcelable("appliedFilter");
			this.onFilter(filter);
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_payments, container, false);

		// Restored before the adapter is built, so instantiateItem passes the restored filter to
		// the pages.
		if (savedInstanceState != null) {
			filter = savedInstanceState.getParcelable("filter_key");
		}

		viewState =
				new ViewState(view, savedInstanceState, true, R.drawable.empty_payments_draft);

		bottomNavigation = view.findViewById(R.id.bottom_navigation);
		bottomNavigation.setSelectedItemId(R.id.menu_payments);
		AppUtils.applyBottomInset(bottomNavigation);

		toolbar = view.findViewById(R.id.toolbar);
		AppUtils.applyTopInset(toolbar);
		AppCompatSpinner clientSpinner = toolbar.findViewById(R.id.org_spinner);
		UiUtils.setupClientSpinner(clientSpinner, this, R.id.menu_payments);

		viewPager = view.findViewById(R.id.pager);
		viewPager.setAdapter(new StateGroupAdapter(getChildFragmentManager()));
		viewPager.addOnPageChangeListener(this);
		viewPager.setPageLocked(true);

		tabLayout = view.findViewById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);

		// On fresh creation the first page gets no selection callback, so it is called by hand to
		// prepare the menu and log the page; the tab strip also starts hidden.
		if (savedInstanceState == null) {
			onPageSelected(0);

			tabLayout.setVisibility(View.GONE);
		}

		appBar = view.findViewById(R.id.tab_appbar);

		// The "SELECTED_TAB" argument picks the initial tab, defaulting to 0; a value outside the
		// tab range selects nothing, because configureTabs only compares indices.
		configureTabs(getArguments() != null ? getArguments().getInt("SELECTED_TAB", 0) : 0);

		toolbarViewModel = new ViewModelProvider(requireActivity()).get(ToolbarViewModel.class);
		// getContentIfNotHandled yields null for an event already consumed, so each title is acted
		// on once; an empty title expands the app bar, and any other title is set and collapses
		// it.
		toolbarViewModel.toolbarLiveData.observe(getViewLifecycleOwner(), event -> {
			String title = event.getContentIfNotHandled();
			if (title != null) {
				if (title.isEmpty()) {
					setShowAppbar(true);
				} else {
					toolbar.setTitle(title);
					setShowAppbar(false);
				}
			}
		});

		return view;
	}

	/**
	 * Reapplies the custom view and state icon to every tab, since TabLayout repopulates its tabs
	 * from the adapter; index i maps to tabOrder[i], which matches the adapter's count.
	 */
	public final void configureTabs(int selectedPosition) {
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			if (tab == null) continue;
			tab.setCustomView(R.layout.tab_state_group);
			tab.setIcon(tabOrder[i].icon);
			if (i == selectedPosition) {
				tab.select();
			}
		}
	}

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaches this fragment from the pager's listener list so the pager stops calling it once
		// the view is gone.
		if (viewPager.mOnPageChangeListeners != null) {
			viewPager.mOnPageChangeListeners.remove(this);
		}
	}

	@Override
	public void showContent(Bundle savedInstanceState) {
		// The tab strip content appears only after AnimUtils.LONG_DURATION, and bottom navigation
		// clicks are handled only from this point on.
		tabLayout.postDelayed(new ShowContentRunnable(this), AnimUtils.LONG_DURATION);

		bottomNavigation.setListener(new PaymentsTabNavigationListener(this));
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Once any page other than 0 is selected, the pager keeps all pages alive; for example,
		// selecting position 2 sets the limit to 5.
		if (position != 0) {
			viewPager.setOffscreenPageLimit(tabOrder.length);
		}

		StateGroupAdapter adapter = (StateGroupAdapter) viewPager.getAdapter();

		if (adapter != null) {
			adapter.prepareOptionsMenu(position);
		}

		AppUtils.logPageEvent(tabOrder[position].pageName, null);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		this.scrollState = state;
	}

	@Override
	public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
		// Reports a scrollable child while the pager is dragging or settling, which keeps
		// pull-to-refresh from starting during a horizontal swipe.
		return scrollState != ViewPager.SCROLL_STATE_IDLE;
	}

	@Override
	public void setAccounts(AccountList accounts) {

	}

	@Override
	public void onFilter(Filter filter) {
		this.filter = filter;

		// notifyDataSetChanged makes the adapter call getItemPosition for each live page, which
		// delivers the filter; the tabs are rebuilt as a result, so icons are reapplied and the
		// current selection is kept.
		if (viewPager.getAdapter() != null) {
			viewPager.getAdapter().notifyDataSetChanged();
			configureTabs(tabLayout.getSelectedTabPosition());
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("filter_key", filter);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		for (PaymentsFragment.VisibilityObserver o : visibilityObservers) {
			o.onVisibilityChanged(!hidden);
		}
	}

	/**
	 * Animates the app bar height between zero and 88 dp.
	 */
	public void setShowAppbar(boolean shown) {
		if (shown) {
			AnimUtils.animateHeight(appBar, 0, Metrics.dpToPx(88));
		} else {
			AnimUtils.animateHeight(appBar, Metrics.dpToPx(88), 0);
		}
	}

	public class StateGroupAdapter extends FragmentPagerAdapter {

		/**
		 * Fragment tags indexed by page position, filled in instantiateItem; an entry stays null
		 * until its page has been instantiated.
		 */
		public String[] tags;

		public StateGroupAdapter(FragmentManager fm) {
			super(fm);
			tags = new String[tabOrder.length];
		}

		@Override
		public int getCount() {
			return tabOrder.length;
		}

		@Override
		public Fragment getItem(int position) {
			Filter.State state = tabOrder[position];
			Fragment fragment;
			// Draft pages get no arguments; every other page gets its state name under
			// "json/getPaymentHistory".
			if (state == Filter.State.DRAFT) {
				fragment = new DraftPaymentsFragment();
			} else {
				fragment = new PaymentsFragment();

				Bundle bundle = new Bundle();
				bundle.putString("json/getPaymentHistory", state.name());
				fragment.setArguments(bundle);
			}
			return fragment;
		}

		@Override
		public int getItemPosition(@NonNull Object object) {
			// Used as a hook to push the current filter into each existing page that listens;
			// returning POSITION_UNCHANGED keeps those pages in place instead of recreating them.
			if (object instanceof FilterFragment.OnFilterListener) {
				((FilterFragment.OnFilterListener) object).onFilter(filter);
			}
			return POSITION_UNCHANGED;
		}

		@Nullable
		@Override
		public CharSequence getPageTitle(int position) {
			return getString(tabOrder[position].name);
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			// The superclass may return a fragment that already exists, so the state and filter
			// are rewritten here into its existing arguments; the cast relies on every non-draft
			// page being a PaymentsFragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);

			if (tabOrder[position] != Filter.State.DRAFT) {
				PaymentsFragment paymentsFragment = (PaymentsFragment) fragment;

				Filter.State state = tabOrder[position];

				Filter filter = PaymentsTabFragment.this.filter;

				Bundle arguments = paymentsFragment.getArguments();
				if (arguments != null) {
					arguments.putString("json/getPaymentHistory", state.name());
					arguments.putParcelable("filter_key", filter);
				}
			}

			tags[position] = fragment.getTag();

			// Only the fragment on the current item takes over the toolbar menu.
			boolean selected = viewPager != null && viewPager.getCurrentItem() == position;
			if (selected) {
				prepareOptionsMenu(fragment);
			}

			return fragment;
		}

		/**
		 * The child prepares the shared toolbar menu and then receives its item clicks; a null
		 * fragment leaves the toolbar unchanged.
		 */
		public void prepareOptionsMenu(Fragment fragment) {
			if (fragment != null) {
				fragment.onPrepareOptionsMenu(toolbar.getMenu());
				toolbar.setOnMenuItemClickListener(fragment::onOptionsItemSelected);
			}
		}

		/**
		 * Finds the page fragment through its recorded tag, and only when this position is the
		 * pager's current item.
		 */
		public void prepareOptionsMenu(int position) {
			boolean selected = viewPager != null && viewPager.getCurrentItem() == position;
			if (selected) {
				Fragment fragment = getChildFragmentManager().findFragmentByTag(tags[position]);
				prepareOptionsMenu(fragment);
			}
		}
	}
}
