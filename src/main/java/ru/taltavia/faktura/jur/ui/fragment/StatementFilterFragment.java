/*
 * Edits a statement filter made of a period, a confirmed-only switch and an amount that is either
 * exact or a range. The filter lives in a FilterViewModel scoped to the hosting activity. Edits go
 * straight into the view model's working filter, and each setter also publishes to emptyData
 * whether that filter is empty, which enables or disables the toolbar menu group. The apply button
 * copies the working filter into filterData, which is what the model's observers receive. Amount
 * input sits in a two-page ViewPager, exact and range, whose text watchers run setFilterAmount on
 * every edit.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.forms.PeriodControl;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.TransferTextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.ErrorTextView;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.jur.utils.TimeUtils;

public class StatementFilterFragment extends BaseFragment {
    /**
     * Obtained from the activity's ViewModelProvider, so it outlives this fragment's view and is
     * shared with anything else using the same activity.
     */
    public FilterViewModel viewModel;
    public PeriodControl periodControl;
    public SwitchCompat confirmedSwitch;
    public ChipGroup periodGroup;
    public ViewPager viewPager;
    public ErrorTextView sumErrorView;

    public final void clearSum() {
        // findViewById searches the pager's child views, so the guard skips clearing before any
        // page has been created.
        if (viewPager.getChildCount() > 0) {
            ((TextboxControl) viewPager.findViewById(R.id.sum_exact)).setValue(null);
            ((TextboxControl) viewPager.findViewById(R.id.sum_from)).setValue(null);
            ((TextboxControl) viewPager.findViewById(R.id.sum_to)).setValue(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_statement_filter, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Reset clears the working filter and the controls but does not call applyFilter, so
        // filterData keeps the last applied filter. The card field is left as it was. The flags
        // are cleared before the switch is unchecked, so the switch listener, which fires only if
        // the state changes, publishes emptyData for the already-cleared filter.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.reset) {
                viewModel.setPeriod(null, null);
                periodControl.setDates(null, null);
                periodGroup.clearCheck();
                viewModel.filter.isOnlyConfirmed = false;
                viewModel.filter.isExactAmount = false;
                confirmedSwitch.setChecked(false);
                clearSum();
                return true;
            }
            return false;
        });
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(view.findViewById(R.id.content));
        AppUtils.applyBottomInset(view.findViewById(R.id.apply_btn_parent), true);

        viewModel = new ViewModelProvider(requireActivity()).get(FilterViewModel.class);
        // On first creation, the working filter restarts from a copy of the last applied filter,
        // discarding edits that were never applied. After recreation, the view model's working
        // filter is kept as it is.
        if (savedInstanceState == null) {
            viewModel.filter = viewModel.filterData.getValue() != null
                    ? viewModel.filterData.getValue().appliedFilter()
                    : viewModel.filter;
        }

        view.findViewById(R.id.apply_btn).setOnClickListener(v -> {
            // On the exact page there is no range to invert, and the text watcher has already
            // stored the value. On the range page, apply is blocked while the lower bound exceeds
            // the upper one.
            if (viewPager.getCurrentItem() == 0 || setFilterAmount()) {
                viewModel.applyFilter();
            }
        });

        periodGroup = view.findViewById(R.id.period_group);

        periodControl = view.findViewById(R.id.period);
        periodControl.setFragment(this);
        periodControl.setListener(new StatementFilterDateSetListener(this));

        confirmedSwitch = view.findViewById(R.id.confirmed_switch);
        confirmedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            viewModel.filter.isOnlyConfirmed = isChecked;
            viewModel.emptyData.setValue(viewModel.filter.isEmpty());
        });

        // The switch listener is attached first, so restoring the flag also republishes emptyData
        // whenever the switch state actually changes.
        confirmedSwitch.setChecked(viewModel.filter.isOnlyConfirmed);
        // Dates are kept as server-format strings in the filter and parsed back into Date objects
        // for the period control.
        Date dateFrom = TimeUtils.parseServerDate(viewModel.filter.dateFrom);
        Date dateTo = TimeUtils.parseServerDate(viewModel.filter.dateTo);
        periodControl.setDates(dateFrom, dateTo);
        periodGroup.setOnCheckedChangeListener(new StatementFilterChipCheckedListener(this));

        viewPager = view.findViewById(R.id.sum_pager);
        viewPager.setAdapter(new SumPagerAdapter());
        TabLayout tabLayout = view.findViewById(R.id.sum_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Page 0 is exact and page 1 is the range page, so a default filter (isExactAmount false)
        // opens on the range page. This runs before the tab listener is added, so the initial
        // selection does not clear the restored amounts.
        viewPager.setCurrentItem(viewModel.filter.isExactAmount ? 0 : 1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching modes empties all three amount fields so a value typed in one mode is
                // not carried into the other.
                clearSum();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        sumErrorView = view.findViewById(R.id.range_error);

        // Toolbar menu group 0 is disabled while the working filter is empty, and focus moves to
        // the apply button.
        viewModel.emptyData.observe(getViewLifecycleOwner(), empty -> {
            toolbar.getMenu().setGroupEnabled(0, !empty);
            if (empty) {
                view.findViewById(R.id.apply_btn).requestFocus();
            }
        });
        return view;
    }

    /**
     * Reads the fields of the current page. The exact page uses one field for both bounds, so min
     * and max come out equal. Input that does not parse becomes null. For example, a range of 500
     * to 100 compares greater than zero, shows the range error and returns false, leaving the
     * stored amounts unchanged. Otherwise both bounds are formatted with formatSum and stored, and
     * true is returned. It is called from the apply button, from every text change and before
     * saving state.
     */
    public final boolean setFilterAmount() {
        boolean exact = viewPager.getCurrentItem() == 0;
        View from = viewPager.findViewById(exact ? R.id.sum_exact : R.id.sum_from);
        View to = viewPager.findViewById(exact ? R.id.sum_exact : R.id.sum_to);
        BigDecimal minAmount = NumberUtils.parseBigDecimal(((ValidateControl) from).getValue(), null);
        BigDecimal maxAmount = NumberUtils.parseBigDecimal(((ValidateControl) to).getValue(), null);
        if (minAmount != null && maxAmount != null && minAmount.compareTo(maxAmount) > 0) {
            sumErrorView.showError(getString(R.string.filter_range_error));
            return false;
        } else {
            sumErrorView.hideError();
        }
        viewModel.setAmount(minAmount != null
                        ? NumberUtils.formatSum(minAmount)
                        : null,
                maxAmount != null
                        ? NumberUtils.formatSum(maxAmount)
                        : null,
                exact);
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the amount fields into the view model before the state is saved. An inverted
        // range is not written, so the earlier amounts remain.
        setFilterAmount();
    }

    public static class FilterViewModel extends ViewModel {
        /**
         * filterData carries applied snapshots, filter is the working copy being edited, and
         * emptyData reports whether the working copy is empty.
         */
        public MutableLiveData<Filter> filterData = new MutableLiveData<>();
        public MutableLiveData<Boolean> emptyData = new MutableLiveData<>();
        public Filter filter = new Filter();

        public void applyFilter() {
            // Publishes a copy so that later edits to the working filter do not change the value
            // observers already received.
            filterData.setValue(filter.appliedFilter());
        }

        public void setAmount(String from, String to, boolean exact) {
            filter.minAmount = from;
            filter.maxAmount = to;
            filter.isExactAmount = exact;
            emptyData.setValue(filter.isEmpty());
        }

        public void setPeriod(String from, String to) {
            filter.dateFrom = from;
            filter.dateTo = to;
            emptyData.setValue(filter.isEmpty());
        }
    }

    public static class Filter {
        public CorporateCard card;
        public String minAmount, maxAmount;
        public String dateFrom, dateTo;
        public boolean isOnlyConfirmed;
        public boolean isExactAmount;

        /**
         * Builds the amount label. For example, "100" and "100" gives "100", "100" and "500" gives
         * the filter_range text, "100" alone gives filter_sum_from, "500" as the only upper bound
         * gives filter_sum_to, and two nulls give null.
         */
        public static String formatRange(String minAmount, String maxAmount, Context context) {
            if (minAmount != null) {
                if (maxAmount != null) {
                    if (!minAmount.equals(maxAmount)) {
                        minAmount = context.getString(
                                R.string.filter_range, minAmount, maxAmount);
                    }
                } else {
                    minAmount = context.getString(
                            R.string.filter_sum_from, minAmount);
                }
                return minAmount;
            } else if (maxAmount != null) {
                return context.getString(R.string.filter_sum_to, maxAmount);
            }
            return null;
        }

        /**
         * A field-by-field copy; the card reference is shared with the copy, not duplicated.
         */
        public Filter appliedFilter() {
            Filter filter = new Filter();
            filter.card = card;
            filter.minAmount = minAmount;
            filter.maxAmount = maxAmount;
            filter.dateFrom = dateFrom;
            filter.dateTo = dateTo;
            filter.isOnlyConfirmed = isOnlyConfirmed;
            filter.isExactAmount = isExactAmount;
            return filter;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Requires the exact Filter class, then compares all seven fields, using null-tolerant
            // Objects.equals for the reference fields.
            if (o == null || Filter.class != o.getClass()) return false;
            Filter filter = (Filter) o;
            if (isOnlyConfirmed != filter.isOnlyConfirmed) return false;
            if (isExactAmount != filter.isExactAmount) return false;
            if (!Objects.equals(card, filter.card)) return false;
            if (!Objects.equals(minAmount, filter.minAmount)) return false;
            if (!Objects.equals(maxAmount, filter.maxAmount)) return false;
            if (!Objects.equals(dateFrom, filter.dateFrom)) return false;
            return Objects.equals(dateTo, filter.dateTo);
        }

        public boolean isEmpty() {
            // Only the amounts, dateFrom and the confirmed flag are checked; card, dateTo and
            // isExactAmount are not consulted.
            return minAmount == null && maxAmount == null && dateFrom == null && !isOnlyConfirmed;
        }
    }

    /**
     * An inner class so that pages can reach viewModel and register the fragment with each
     * control. It also acts as the text watcher for every amount field it creates.
     */
    public class SumPagerAdapter extends PagerAdapter implements TextWatcher {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == 0 ? R.string.exact_sum : R.string.range);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int layout = position == 0 ? R.layout.filter_sum_exact : R.layout.filter_sum_range;
            ViewGroup view = (ViewGroup) LayoutInflater.from(container.getContext())
                    .inflate(layout, container, false);
            container.addView(view);
            if (position == 0) {
                TransferTextboxControl exact = view.findViewById(R.id.sum_exact);
                exact.setFragment(StatementFilterFragment.this);
                // Stored amounts are prefilled only on the page matching the stored mode. In exact
                // mode the value sits in minAmount, because setAmount stores the same value as
                // both bounds.
                if (viewModel.filter.isExactAmount) {
                    exact.setDefValue(viewModel.filter.minAmount);
                }
                EditText editText = (EditText) exact.getFocusableView();
                editText.addTextChangedListener(this);
            }
            if (position == 1) {
                TransferTextboxControl from = view.findViewById(R.id.sum_from);
                from.setFragment(StatementFilterFragment.this);
                TransferTextboxControl sumTo = view.findViewById(R.id.sum_to);
                sumTo.setFragment(StatementFilterFragment.this);
                if (!viewModel.filter.isExactAmount) {
                    from.setDefValue(viewModel.filter.minAmount);
                    sumTo.setDefValue(viewModel.filter.maxAmount);
                }
                EditText editText1 = (EditText) from.getFocusableView();
                editText1.addTextChangedListener(this);
                EditText editText2 = (EditText) sumTo.getFocusableView();
                editText2.addTextChangedListener(this);
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit in any amount field revalidates and writes the amounts into the view
            // model, which also republishes emptyData.
            setFilterAmount();
        }
    }
}
