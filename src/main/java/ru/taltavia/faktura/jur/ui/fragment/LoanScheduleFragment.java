/*
 * Shows a loan's payment schedule as up to two swipeable tabs, actual payments and planned
 * payments, each a RecyclerView with a header of sums. onCreateView reads the Loan from the
 * arguments. It then either reuses a schedule saved in the instance state or requests one by the
 * loan's persistentId; the request listener hands the result to setSchedule. setSchedule rebuilds
 * the paired lists tabTitle and tabViewGroup, which LoansPagerAdapter holds by reference, and then
 * switches the ViewState to content or empty. The schedule is saved under the same key the request
 * result is read from, so a recreated fragment skips the request.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetLoanScheduleRequest;
import ru.taltavia.faktura.jur.model.Loan;
import ru.taltavia.faktura.jur.model.LoanSchedule;
import ru.taltavia.faktura.jur.model.LoanScheduleItem;
import ru.taltavia.faktura.jur.model.LoanScheduleList;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.PropsHelper;
import ru.taltavia.faktura.jur.ui.adapter.LoansScheduleAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class LoanScheduleFragment extends DataDroidFragment {
	/**
	 * Paired lists: the title at an index names the page at the same index; both are filled
	 * together in setSchedule and read by LoansPagerAdapter.
	 */
	public ArrayList<Integer> tabTitle = new ArrayList<>();
	public ArrayList<ViewGroup> tabViewGroup = new ArrayList<>();
	public LoanScheduleList schedule;
	public Loan loan;
	public ViewPager viewPager;
	public TabLayout tabLayout;
	public ViewState viewState;

	@Override
	public ViewStateInterface getViewState() {
		return viewState;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_loans_schedule, container, false);
		viewState = new ViewState(root, savedInstanceState, true);

		final Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(v -> {
			getActivity().onBackPressed();
		});

		viewPager = (ViewPager) root.findViewById(R.id.content);
		tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
		AppUtils.applyInsets(toolbar, true, false, false);
		AppUtils.applyBottomInset(viewPager);

		// The loan must be set before setSchedule runs, because the currency code for headers and
		// adapters is taken from it.
		loan = getArguments() != null ? getArguments().getParcelable("loan_currency_key") : null;

		if (savedInstanceState != null) {
			// This is the schedule stored by onSaveInstanceState below.
			schedule = savedInstanceState.getParcelable("json/loan/getSchedule");
		}

		if (schedule != null) {
			setSchedule(schedule);
		} else {
			// A persistentId of -1 is treated like a missing loan, and no request is sent.
			if (loan == null || loan.persistentId == -1L) {
				viewState.setEmptyShow(R.string.no_info_from_bank);
			} else {
				Request request = new GetLoanScheduleRequest(loan.persistentId);
				// The listener passes the result to setSchedule; see LoanScheduleRequestListener.
				request.listener = new LoanScheduleRequestListener(this);
				sendRequest(request);
			}
		}
		return root;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (schedule != null) {
			outState.putParcelable("json/loan/getSchedule", schedule);
		}
	}

	/**
	 * Fills a header with four sum rows from the given item (total, principal, interest, charges)
	 * and a trailing spacer; isPlaned only picks the label of the total. Requires loan to be
	 * non-null.
	 */
	public final void setHeader(LinearLayout header, LoanScheduleItem item, boolean isPlaned) {
		String currency = loan.currency != null ? loan.currency.code : "";
		PropsHelper propsHelper = new PropsHelper(header);
		propsHelper.addDetailSum(isPlaned ? R.string.loan_schedule_all : R.string.loan_schedule_success,
				item.totalAmount, currency, true);
		propsHelper.addDetailSum(R.string.loan_amount_base_include,
				item.principalAmount, currency, false);
		propsHelper.addDetailSum(R.string.loan_percent_include,
				item.interestAmount, currency, false);
		propsHelper.addDetailSum(R.string.loan_amount_include,
				item.chargesAmount, currency, false);
		propsHelper.addSpace(LinearLayout.LayoutParams.MATCH_PARENT, Metrics.EDGE_MARGIN);
	}

	public final void setSchedule(LoanScheduleList schedule) {
		// Kept so onSaveInstanceState can store it; a null schedule ends in the empty state below.
		this.schedule = schedule;
		// Clearing both lists first keeps them paired and stops a second call from adding tabs
		// twice, since the pager adapter reads these same lists.
		tabTitle.clear();
		tabViewGroup.clear();
		if (getArguments() != null && schedule != null) {
			// The schedule is also written into the arguments under "loan_key".
			getArguments().putParcelable("loan_key", schedule);

			// A section counts as empty whether the group, its list or just the entries are
			// missing.
			boolean isActualPaymentsEmpty = schedule.actualPayments == null || schedule.actualPayments.schedules == null
					|| schedule.actualPayments.schedules.size() == 0;
			boolean isPlannedPaymentsEmpty = schedule.plannedPayments == null || schedule.plannedPayments.schedules == null
					|| schedule.plannedPayments.schedules.size() == 0;

			LayoutInflater inflater = LayoutInflater.from(viewPager.getContext());
			String currency = loan.currency != null ? loan.currency.code : "";
			if (!isActualPaymentsEmpty) {
				RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, viewPager, false);
				// The header is inflated against the RecyclerView only for layout params and is
				// handed to the adapter rather than added here.
				LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.loan_schedule_header, recyclerView, false);
				setHeader(linearLayout, schedule.actualPayments, false);
				// Sorting works on the list inside schedule itself, so the copy kept for
				// onSaveInstanceState is sorted too.
				ArrayList<LoanSchedule> sortSchedules = schedule.actualPayments.schedules;
				// Actual payments are sorted by date with the newest first.
				Collections.sort(sortSchedules, LoanScheduleDateComparator.INSTANCE);
				recyclerView.setAdapter(new LoansScheduleAdapter(getContext(), sortSchedules, currency, linearLayout));
				recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
				tabTitle.add(R.string.loan_tab_success);
				tabViewGroup.add(recyclerView);
			}

			if (!isPlannedPaymentsEmpty) {
				RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.recycler_view, viewPager, false);
				LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.loan_schedule_header, recyclerView, false);
				setHeader(linearLayout, schedule.plannedPayments, true);
				ArrayList<LoanSchedule> sortSchedules = schedule.plannedPayments.schedules;
				// Planned payments use LoanSchedule's natural ordering instead of the date
				// comparator used for actual payments.
				Collections.sort(sortSchedules);
				recyclerView.setAdapter(new LoansScheduleAdapter(getContext(), sortSchedules, currency, linearLayout));
				recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
				tabTitle.add(R.string.loan_tab_planed);
				tabViewGroup.add(recyclerView);
			}

			// Example: with only planned payments, the pager gets one page titled loan_tab_planed;
			// with neither, the empty state is shown and no pager adapter is set.
			if (isActualPaymentsEmpty && isPlannedPaymentsEmpty) {
				viewState.setEmptyShow(R.string.no_info_from_bank);
			} else {
				LoansPagerAdapter pagerAdapter = new LoansPagerAdapter(tabViewGroup, tabTitle);
				viewPager.setAdapter(pagerAdapter);
				tabLayout.setupWithViewPager(viewPager);
				viewState.setContentShow();
			}
		} else {
			viewState.setEmptyShow(R.string.no_info_from_bank);
		}
	}

	/**
	 * Static, so it holds no implicit reference to the fragment and reaches it through the
	 * fragment passed to the superclass.
	 */
	public static class LoanScheduleRequestListener extends InsteadOfContentRequestListener<LoanScheduleFragment> {
		public LoanScheduleRequestListener(LoanScheduleFragment actualFragment) {
			super(actualFragment, null);
		}

		@Override
		public void setBundle(Bundle bundle) {
			// The result is read under the same key that onSaveInstanceState uses.
			fragment.setSchedule((LoanScheduleList) bundle.getParcelable("json/loan/getSchedule"));
		}
	}

	/**
	 * Non-static so that getPageTitle can resolve string resources through the enclosing fragment.
	 * Pages are built up front in setSchedule and reused, not inflated per position.
	 */
	public class LoansPagerAdapter extends PagerAdapter {
		public ArrayList<ViewGroup> pages;
		public ArrayList<Integer> titles;

		public LoansPagerAdapter(ArrayList<ViewGroup> pages, ArrayList<Integer> titles) {
			super();
			this.pages = pages;
			this.titles = titles;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the page; the view stays in pages and is attached again by
			// instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(titles.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
