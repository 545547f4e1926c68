/*
 * Lets the user edit a Filter's account, period, amount range and operation type, and publishes
 * the result to the parent fragment manager. The filter comes from saved state or from the
 * arguments under "filter_key", and onCreateView must run first because every other method reads
 * its views. Chip selections and the period control update the filter's dates as they change.
 * setFilter copies the account and amount controls into the filter and validates the range. It
 * runs on state save, and applyFilter sends the defined filter as "appliedFilter" and logs which
 * parts were set.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.yandex.metrica.YandexMetrica;

import java.math.BigDecimal;
import java.util.Date;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.forms.AccountComboboxType;
import ru.taltavia.faktura.jur.model.forms.AccountsControl;
import ru.taltavia.faktura.jur.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.jur.model.forms.PeriodControl;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.TransferTextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.FilterRangeAdapter;
import ru.taltavia.faktura.jur.ui.view.ErrorTextView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;
import ru.taltavia.faktura.rangepicker.RangePickerDialog;

/**
 * Business filter.
 */
public class FilterFragment extends BaseFilterFragment implements AccountsRequestHelper.Host, ChipGroup.OnCheckedChangeListener,
        RangePickerDialog.OnDateSetListener, CompoundButton.OnCheckedChangeListener, TabLayout.OnTabSelectedListener {
    /**
     * Management for accounts.
     */
    public AccountsControl accountsControl;
    /**
     * Quick-period chips (yesterday, week, month, all); kept in sync with periodControl in both
     * directions through onCheckedChanged and onDateSet.
     */
    public ChipGroup periodGroup;
    public PeriodControl periodControl;
    public ErrorTextView sumErrorView;
    /**
     * Page 0 holds the exact-sum field and page 1 the from/to range fields; the current page
     * decides how setFilter reads amounts.
     */
    public ViewPager viewPager;
    public Filter filter;
    public AccountsRequestHelper accountsHelper;

    @Override
    public void applyFilter() {
        // getIfDefined may yield null; the result is still sent with a null parcelable, but
        // analytics are skipped.
        final Filter filter = this.filter.getIfDefined();
        Bundle bundle = new Bundle();
        bundle.putParcelable("filter_key", filter);
        getParentFragmentManager().setFragmentResult("appliedFilter", bundle);
        if (filter != null) {
            String firebaseEvent;
            String eventName;
            if (filter.isMotionsFilter) {
                eventName = "filter-statement";
                firebaseEvent = "filter_statement";
            } else {
                eventName = "filter-payments";
                firebaseEvent = "filter_payments";
            }

            final boolean hasAccount = filter.getAccountId() != null;
            final boolean hasPeriod = !TextUtils.isEmpty(filter.dateFrom) || !TextUtils.isEmpty(filter.dateTo);
            final boolean hasSum = !TextUtils.isEmpty(filter.minAmount) || !TextUtils.isEmpty(filter.maxAmount);

            // Each flag is 1 when that part of the filter is set; for example, only a start date
            // gives account 0, period 1, amount 0.
            Bundle eventBundle = new Bundle();
            eventBundle.putInt("account", hasAccount ? 1 : 0);
            eventBundle.putInt("period", hasPeriod ? 1 : 0);
            eventBundle.putInt("amount", hasSum ? 1 : 0);
            FirebaseAnalytics firebaseAnalytics = AppUtils.instance;
            // The Firebase instance may not exist; the Yandex report is sent regardless, using the
            // same values converted to a map.
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(firebaseEvent, eventBundle);
            }
            YandexMetrica.reportEvent(eventName, AppUtils.bundleToMap(eventBundle));
        }
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    public final void hideAccountControl() {
        // The account title view is looked up in the control's parent, so both must share that
        // parent in the layout.
        accountsControl.setVisibility(View.GONE);
        ((View) accountsControl.getParent()).findViewById(R.id.account_title).setVisibility(View.GONE);
    }

    @Override
    public void onAccountsLoaded(int status) {
        Long accountId = filter.getAccountId();
        if (accountId != null) {
            // Preselects the account already stored in the filter, so a reopened filter shows the
            // previous choice.
            accountsControl.setDefValue(String.valueOf(accountId));
        }
        // The selector is hidden when there is only one product to choose or the load returned a
        // nonzero status.
        if (accountsControl.getProductsCount() == 1 || status != 0) {
            hideAccountControl();
        }
        viewState.setContentShow();
    }

    @Override
    public void onCheckedChanged(ChipGroup group, int checkedId) {
        // Ignores events for cleared groups and for chips being unchecked, so only a newly
        // selected chip changes the filter.
        if (checkedId == View.NO_ID || !((Checkable) group.findViewById(checkedId)).isChecked()) {
            return;
        }

        switch (checkedId) {
        case R.id.yesterday:
            periodControl.setDates(TimeUtils.getYesterday(), TimeUtils.getYesterday());
            break;
        case R.id.week:
            // Six days ago through today is seven calendar days including today.
            periodControl.setDates(TimeUtils.getDaysAgo(6), TimeUtils.getToday());
            break;
        case R.id.month:
            periodControl.setDates(TimeUtils.getMonthsAgo(1), TimeUtils.getToday());
            break;
        case R.id.all:
            // Passing no title and zero times takes the same path onDateSet uses for an empty
            // title, which marks "all" and clears both dates.
            periodControl.onDateSet(null, (long) 0, (long) 0);
            break;
        case R.id.all_operations:
            // The operation-type chips share this listener with the period chips, so their ids are
            // handled in the same switch.
            filter.motionsType = "ALL";
            break;
        case R.id.income:
            filter.motionsType = "INCOMING";
            break;
        case R.id.write_off:
            filter.motionsType = "OUTCOMING";
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter, container, false);
        viewState = new ViewState(view, savedInstanceState, true);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(new FilterBackClickListener(this));
        AppUtils.applyInsets(toolbar, true, false, false);

        AppUtils.applyBottomInset(view.findViewById(R.id.content));

        // Saved state takes precedence over arguments, so edits made before a recreation are kept;
        // the filter must be non-null because it is dereferenced right after.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable("filter_key");
        } else {
            Bundle arguments = getArguments();
            filter = arguments == null ? null : arguments.getParcelable("filter_key");
        }
        accountsControl = view.findViewById(R.id.account);
        // Only payment filters load the account list; statement (motions) filters, and payment
        // filters that throw NoPayAccountsException, hide the account selector and show content at
        // once.
        if (!filter.isMotionsFilter) {
            try {
                accountsHelper = new AccountsRequestHelper(this, savedInstanceState);
                accountsControl.setChooserType(AccountComboboxType.OWN_ACCOUNTS);
                accountsControl.setFragment(this);
                accountsControl.setAllowEmptyValue(true);
                getAccountsRequestHelper().addView(accountsControl);
                accountsHelper.checkAccounts();
            } catch (NoPayAccountsException e) {
                hideAccountControl();
                viewState.setContentShow();
            }
        } else {
            hideAccountControl();
            viewState.setContentShow();
        }


        ChipGroup operationsGroup = view.findViewById(R.id.operations_group);

        final boolean isMotionsFilter = filter.isMotionsFilter;
        if (isMotionsFilter) {
            // The listener is attached before the initial check so that the check writes the
            // matching type back into the filter; an unrecognised or null type selects
            // all_operations.
            operationsGroup.setOnCheckedChangeListener(this);
            String motionsType = filter.motionsType;
            if ("INCOMING".equals(motionsType)) {
                operationsGroup.check(R.id.income);
            } else if ("OUTCOMING".equals(motionsType)) {
                operationsGroup.check(R.id.write_off);
            } else {
                operationsGroup.check(R.id.all_operations);
            }
        }

        // The operation-type section is hidden in every case, even after its chip was set.
        view.findViewById(R.id.operations_title).setVisibility(View.GONE);
        operationsGroup.setVisibility(View.GONE);

        periodGroup = view.findViewById(R.id.period_group);
        periodControl = view.findViewById(R.id.period);
        periodControl.setFragment(this);
        periodControl.setListener(this);

        Date dateFrom = TimeUtils.parseServerDate(filter.dateFrom);
        Date dateTo = TimeUtils.parseServerDate(filter.dateTo);
        // Dates stored as server strings are parsed back so the control shows the saved period;
        // the chip listener is attached only after this initial setup.
        periodControl.setDates(dateFrom, dateTo);
        periodGroup.setOnCheckedChangeListener(this);

        viewPager = view.findViewById(R.id.sum_pager);
        viewPager.setAdapter(new SumPagerAdapter(filter, this));
        TabLayout tabLayout = view.findViewById(R.id.sum_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The page is chosen before the tab listener is added; otherwise this programmatic switch
        // would fire onTabSelected and wipe the restored amounts.
        viewPager.setCurrentItem(filter.isExactAmount ? 0 : 1);
        tabLayout.addOnTabSelectedListener(this);
        sumErrorView = view.findViewById(R.id.range_error);
        return view;
    }

    @Override
    public void onDateSet(String periodTitle, long fromInMillis, long toInMillis) {
        // An empty title means no period, so the "all" chip is checked and both dates are cleared.
        if (TextUtils.isEmpty(periodTitle)) {
            periodGroup.check(R.id.all);
            filter.dateFrom = null;
            filter.dateTo = null;
            return;
        }
        // Picks the chip matching the new range: both ends yesterday gives yesterday; ending today
        // and starting six days or one month ago gives week or month; anything else clears the
        // chips.
        if (TimeUtils.isSameDay(fromInMillis, TimeUtils.getYesterday().getTime())
                && TimeUtils.isSameDay(toInMillis, TimeUtils.getYesterday().getTime())) {
            periodGroup.check(R.id.yesterday);
        } else if (TimeUtils.isSameDay(toInMillis, TimeUtils.getToday().getTime())) {
            if (TimeUtils.isSameDay(fromInMillis, TimeUtils.getDaysAgo(6).getTime())) {
                periodGroup.check(R.id.week);
            } else if (TimeUtils.isSameDay(fromInMillis, TimeUtils.getMonthsAgo(1).getTime())) {
                periodGroup.check(R.id.month);
            } else {
                periodGroup.clearCheck();
            }
        } else {
            periodGroup.clearCheck();
        }
        // Dates are taken from the control's stored period rather than from the callback
        // arguments.
        filter.dateFrom = TimeUtils.formatServerDate(periodControl.getPeriodBegin());
        filter.dateTo = TimeUtils.formatServerDate(periodControl.getPeriodEnd());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.apply_btn) {
            onFilterApplied();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (accountsHelper != null) {
            accountsHelper.saveState(savedInstanceState);
        }
        // Syncs controls into the filter before saving it; if the range is invalid, amounts keep
        // their previous values but account and exact-mode fields are still updated.
        setFilter();
        savedInstanceState.putParcelable("filter_key", filter);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        ((TextboxControl) viewPager.findViewById(R.id.sum_exact)).setValue(null);
        ((TextboxControl) viewPager.findViewById(R.id.sum_from)).setValue(null);
        ((TextboxControl) viewPager.findViewById(R.id.sum_to)).setValue(null);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public boolean setFilter() {
        // Account fields are written before validation, so they are updated even when this method
        // returns false.
        filter.accountId = accountsControl.getAccountId();
        if(accountsControl.getAccount() != null){
            filter.accountNumber =  accountsControl.getAccount().getNumber();
        }

        filter.isExactAmount = viewPager.getCurrentItem() == 0;
        BigDecimal min, max;
        if (filter.isExactAmount) {
            // In exact mode one value serves as both bounds, e.g. 100 gives min = max = 100; empty
            // or unparsable input becomes null, meaning no bound.
            min = max = NumberUtils.parseBigDecimal(((ValidateControl) viewPager.findViewById(R.id.sum_exact)).getValue(), null);
        } else {
            min = NumberUtils.parseBigDecimal(((ValidateControl) viewPager.findViewById(R.id.sum_from)).getValue(), null);
            max = NumberUtils.parseBigDecimal(((ValidateControl) viewPager.findViewById(R.id.sum_to)).getValue(), null);
        }
        // A range such as 500 to 100 shows the error and returns false, leaving minAmount and
        // maxAmount unchanged; equal or one-sided bounds pass.
        if (min != null && max != null && min.compareTo(max) > 0) {
            sumErrorView.showError(getString(R.string.filter_range_error));
            return false;
        }

        filter.minAmount = min != null ? NumberUtils.formatSum(min) : null;
        filter.maxAmount = max != null ? NumberUtils.formatSum(max) : null;
        sumErrorView.hideError();
        return true;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Each state checkbox carries its Filter.State in its tag, so toggling adds or removes
            // exactly that state.
            filter.stateGroup.add((Filter.State) buttonView.getTag());
        } else {
            filter.stateGroup.remove((Filter.State) buttonView.getTag());
        }
    }

    @Override
    public boolean areNoPayAccountsForbidden() {
        return true;
    }

    public interface OnFilterListener {

        /**
         * Когда фильтр изменил данные для дальнейшей загрузки
         */
        void onFilter(Filter filter);
    }

    /**
     * Supplies the field ids, page layouts and titles for the exact (first) and range (second)
     * pages, matching the page indexes that setFilter and onCreateView use.
     */
    public class SumPagerAdapter extends FilterRangeAdapter {

        public SumPagerAdapter(Filter filter, DataDroidFragment fragment) {
            super(filter, fragment);
        }

        @Override
        public int getExactField() {
            return R.id.sum_exact;
        }

        @Override
        public int getToField() {
            return R.id.sum_to;
        }

        @Override
        public int getFromField() {
            return R.id.sum_from;
        }

        @Override
        public int getExactLayout() {
            return R.layout.filter_sum_exact;
        }

        @Override
        public int getRangeLayout() {
            return R.layout.filter_sum_range;
        }

        @Override
        public int getFirstPageTitle() {
            return R.string.exact_sum;
        }

        @Override
        public int getSecondPageTitle() {
            return R.string.range;
        }

        @Override
        public void setupControl(View item, String value) {
            // Each amount field is bound to the enclosing fragment and prefilled with the value
            // the base adapter takes from the filter.
            TransferTextboxControl control = (TransferTextboxControl) item;
            control.setFragment(FilterFragment.this);
            control.setDefValue(value);
        }

    }
}
