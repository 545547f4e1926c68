/*
 * Shows a filter form for corporate cards and hands the chosen filter back to the parent fragment
 * manager. The form covers accounts, card number tail, card holder, statuses and an expiry date
 * that is either exact or a range, picked on a two-page pager. A CorpCardsFilter is read from
 * saved state or arguments, pushed into the controls, and later rebuilt from them by setFilter.
 * Every control change goes through onChangeEvent, which uses isEmpty to show the apply button and
 * enable the clear menu item. setFilter must run before the filter is sent or saved, and it
 * refuses to write dates that fail validation.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.datamanager.NoPayAccountsException;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardsFilter;
import ru.taltavia.faktura.jur.model.CorporateCard;
import ru.taltavia.faktura.jur.model.FilterWithRange;
import ru.taltavia.faktura.jur.model.forms.AccountsMultiChoiceControl;
import ru.taltavia.faktura.jur.model.forms.AccountsRequestHelper;
import ru.taltavia.faktura.jur.model.forms.ComboboxMultiChoiceControl;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.model.forms.ValidateControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.FilterRangeAdapter;
import ru.taltavia.faktura.jur.ui.view.ErrorTextView;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.TimeUtils;

public class CorporateCardsFilterFragment extends BaseFilterFragment
        implements View.OnClickListener, ValidateControl.ChangeEventHost, AccountsRequestHelper.Host {

    /**
     * Shared model: loaded in onCreateView, read by the period adapter, and overwritten by
     * setFilter before it is applied or saved.
     */
    public CorpCardsFilter filter;
    public ViewPager cardPeriodViewPager;
    public ExtendedFloatingActionButton applyButton;
    public AccountsMultiChoiceControl accountsControl;
    public TextboxControl panTailControl;
    public TextboxControl cardHolderControl;
    public ComboboxMultiChoiceControl cardStatusControl;
    /**
     * Stays null when the fragment gets no arguments, because the account block is then skipped.
     */
    public AccountsRequestHelper accountsHelper;
    public CardPeriodAdapter adapter;
    public ErrorTextView rangeErrorView;
    /**
     * Toolbar clear action, enabled and coloured white only while isEmpty reports some input.
     */
    public ActionMenuItemView clearItem;

    @Override
    public boolean areNoPayAccountsForbidden() {
        return false;
    }

    @Override
    public void applyFilter() {
        Bundle resultBundle = new Bundle();
        // The key matches the one onCreateView and onSaveInstanceState use for the filter.
        resultBundle.putParcelable("corp_cards_filter_key", filter.getIfDefined());

        // Listeners registered on the parent fragment manager for "appliedFilter" receive this
        // bundle.
        getParentFragmentManager().setFragmentResult("appliedFilter", resultBundle);
    }

    /**
     * Builds SelectItems whose id is the status ordinal as text and whose name is the localized
     * title; a status with ordinal 2 gives id "2". Returns null when detached or when the list is
     * null. setFilter maps items back by title, not by this id.
     */
    public final List<SelectItem> convertStatuses(List<CorporateCard.Status> statuses) {
        if (getContext() == null || statuses == null) {
            return null;
        }
        List<SelectItem> items = new ArrayList<>(statuses.size());
        for (CorporateCard.Status status : statuses) {
            items.add(new SelectItem(String.valueOf(status.ordinal()), getContext().getString(status.title)));
        }
        return items;
    }

    @Override
    public AccountsRequestHelper getAccountsRequestHelper() {
        return accountsHelper;
    }

    @Override
    public boolean isUpdatingForm() {
        return false;
    }

    /**
     * The title view is looked up through the control's parent, so account_title must sit in the
     * same parent layout.
     */
    public final void hideAccountControl() {
        accountsControl.setVisibility(View.GONE);
        View parent = (View) accountsControl.getParent();
        View title = parent.findViewById(R.id.account_title);
        title.setVisibility(View.GONE);
    }

    @Override
    public void onAccountsLoaded(int usedAccountsCount) {
        // Any used account count other than zero hides the account picker; content is shown in
        // both cases.
        if (usedAccountsCount != 0) {
            hideAccountControl();
        }
        viewState.setContentShow();
    }

    @Override
    public boolean stealNextAction(ValidateControl control) {
        return false;
    }

    /**
     * A control that is still null counts as empty, so calling this before the controls are looked
     * up checks only the fields already set.
     */
    public final boolean isEmpty() {
        if (accountsControl != null && !accountsControl.isEmpty()) {
            return false;
        }
        if (panTailControl != null && !TextUtils.isEmpty(panTailControl.getValue())) {
            return false;
        }
        if (cardHolderControl != null && !TextUtils.isEmpty(cardHolderControl.getValue())) {
            return false;
        }
        if (cardStatusControl != null) {
            // The status control keeps its selection as a list tagged on its value view; a missing
            // or empty list means no status chosen.
            List<?> selectedItems = (List<?>) cardStatusControl.value.getTag(R.id.tag_position);
            if (selectedItems != null && !selectedItems.isEmpty()) {
                return false;
            }
        }
        // With an adapter present, all three date fields must be empty for the form to be empty.
        return adapter == null || (TextUtils.isEmpty(((EditText) adapter.exact).getText()) &&
                TextUtils.isEmpty(((EditText) adapter.from).getText()) && TextUtils.isEmpty(((EditText) adapter.to).getText()));
    }

    @Override
    public boolean onChangeEvent(String value, boolean fromUI) {
        // Recomputes emptiness for the button, the item state and its colour; always returns true.
        applyButton.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
        clearItem.setEnabled(!isEmpty());
        clearItem.setTextColor(getResources().getColor(isEmpty() ? R.color.menu_item_disabled : R.color.white));
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_btn) {
            onFilterApplied();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_corp_cards_filter, container, false);

        // View state is built before the account block, which may switch it to showing content.
        viewState = new ViewState(fragView, savedInstanceState, true);

        Toolbar toolbar = fragView.findViewById(R.id.toolbar);
        // Menu clicks go to onOptionsItemSelected, where only the clear action is handled here;
        // navigation pops this fragment off the back stack.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
        clearItem = toolbar.findViewById(R.id.action_clear);

        AppUtils.applyInsets(toolbar, true , false, false);
        AppUtils.applyBottomInset(fragView.findViewById(R.id.scroll_view));
        AppUtils.applyBottomInset(fragView.findViewById(R.id.button), true);

        // Saved state wins over arguments; with no arguments a fresh, empty filter is used.
        if (savedInstanceState != null) {
            filter = savedInstanceState.getParcelable("corp_cards_filter_key");
        } else {
            Bundle args = getArguments();
            filter = args == null ? new CorpCardsFilter() : args.getParcelable("corp_cards_filter_key");
        }

        applyButton = fragView.findViewById(R.id.apply_btn);
        applyButton.setVisibility(isEmpty() ? View.GONE : View.VISIBLE);
        applyButton.setOnClickListener(this);

        // The account helper is created from arguments on first creation and from saved state on
        // recreation, matching what onSaveInstanceState stores.
        if (getArguments() != null) {
            try {
                if (savedInstanceState == null) {
                    accountsHelper = new AccountsRequestHelper(this, getArguments());
                } else {
                    accountsHelper = new AccountsRequestHelper(this, savedInstanceState);
                }
                accountsControl = fragView.findViewById(R.id.account);
                accountsControl.setFragment(this);
                accountsHelper.addView(accountsControl);

                // The account list arrives in the arguments under "json/getAccounts"; a null
                // filter account list is replaced by an empty one before filling the control.
                ArrayList<Account> accounts = getArguments().getParcelableArrayList("json/getAccounts");
                accountsControl.setAccountsInfo(accounts);
                accountsHelper.checkAccounts();
                accountsControl.updateData(filter.accounts == null ? new ArrayList<>() : filter.accounts);
            } catch (NoPayAccountsException e) {
                // если загрузка счетов в фильтре была запрещена:
                hideAccountControl();
                viewState.setContentShow();
            }
        } else {
            // если аргументы не переданы - скрываем контрол счетов:
            accountsControl = fragView.findViewById(R.id.account);
            hideAccountControl();
        }

        // Text controls are filled from the filter before the status control and the pager.
        panTailControl = fragView.findViewById(R.id.card_number);
        panTailControl.setValue(filter.panTail);
        panTailControl.setFragment(this);
        panTailControl.setOnChangeEventImmediately(true);

        cardHolderControl = fragView.findViewById(R.id.card_holder);
        cardHolderControl.setValue(filter.cardHolder);
        cardHolderControl.setFragment(this);
        cardHolderControl.setOnChangeEventImmediately(true);

        cardStatusControl = fragView.findViewById(R.id.status_chooser);
        cardStatusControl.setFragment(this);

        // Available statuses become the options; the filter's chosen statuses are then marked as
        // selected.
        cardStatusControl.setValues(convertStatuses(filter.availableStatuses));

        List<SelectItem> selectedStatuses = convertStatuses(filter.statuses);
        cardStatusControl.onItemsSelected(selectedStatuses);

        cardPeriodViewPager = fragView.findViewById(R.id.card_period_pager);
        // Page 0 is the exact-date page and page 1 the range page, so isExactDate decides which
        // one opens.
        adapter = new CardPeriodAdapter(filter, this);
        cardPeriodViewPager.setAdapter(adapter);
        TabLayout tabs = fragView.findViewById(R.id.period_tabs);
        tabs.setupWithViewPager(cardPeriodViewPager);

        cardPeriodViewPager.setCurrentItem(filter.isExactDate ? 0 : 1);

        // Looked up last, but only used when setFilter finds a bad date.
        rangeErrorView = fragView.findViewById(R.id.range_error);

        return fragView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            // Every control is reset, then setFilter and applyFilter send the cleared filter
            // straight away; with all dates empty, no range error can occur.
            accountsControl.updateData(null);
            panTailControl.setValue(null);
            cardHolderControl.setValue(null);
            cardStatusControl.onItemSelected(null);
            if (adapter.exact != null) {
                adapter.clearField(adapter.exact);
            }
            // Range fields are cleared only when both have been created by the pager.
            if (adapter.from != null && adapter.to != null) {
                adapter.clearField(adapter.from);
                adapter.clearField(adapter.to);
            }
            setFilter();
            applyFilter();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without arguments there is no account helper: the account control is hidden.
        if (accountsHelper != null) {
            accountsHelper.saveState(outState);
        }
        // Refreshes the filter from the UI before saving. On a date error the filter keeps its
        // earlier dates, accounts and statuses, but panTail, cardHolder and isExactDate are
        // already updated.
        setFilter();
        outState.putParcelable("corp_cards_filter_key", filter);
    }

    @Override
    public boolean setFilter() {
        // Current item 0 is the exact-date page, so isExactDate becomes true there.
        boolean isPeriod = cardPeriodViewPager.getCurrentItem() == 0;
        filter.isExactDate = isPeriod;
        filter.panTail = panTailControl.getValue();
        filter.cardHolder = cardHolderControl.getValue();
        
        // On the exact page both lookups return the same period_exact field, so an exact value X
        // yields minDate and maxDate both equal to X.
        EditText fromOrExact = cardPeriodViewPager.findViewById(isPeriod ? R.id.period_exact : R.id.date_from);
        EditText to = cardPeriodViewPager.findViewById(isPeriod ? R.id.period_exact : R.id.date_to);
        String fromDate = fromOrExact.getText().toString();
        String toDate = to.getText().toString();

        boolean rangeError = false;
        // Empty fields skip validation; each non-empty one must parse with the card expiry format,
        // and the second is checked only if the first passed.
        if (!TextUtils.isEmpty(fromDate) || !TextUtils.isEmpty(toDate)) {
            if (!TextUtils.isEmpty(fromDate)) {
                Date date;
                try {
                    date = TimeUtils.CARD_EXPIRES_DATE_FORMAT.parse(fromDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = null;
                }
                if (date == null) {
                    rangeError = true;
                }
            }
            if (!rangeError && !TextUtils.isEmpty(toDate)) {
                Date date;
                try {
                    date = TimeUtils.CARD_EXPIRES_DATE_FORMAT.parse(toDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = null;
                }
                if (date == null) {
                    rangeError = true;
                }
            }
            // When both dates parse, a negative result from comparing the from date with the to
            // date is treated as a range error.
            if (!rangeError && !TextUtils.isEmpty(fromDate) && !TextUtils.isEmpty(toDate) &&
                    TimeUtils.compareCardExpiresTime(fromDate, toDate) < 0) {
                rangeError = true;
            }
        }

        // Returning here leaves minDate, maxDate, accounts and statuses untouched.
        if (rangeError) {
            rangeErrorView.showError(getString(R.string.filter_range_error));
            return false;
        }

        filter.minDate = fromDate;
        filter.maxDate = toDate;
        filter.accounts = accountsControl.getAccounts();
        // Each selected item is matched to a status by comparing its name with every status's
        // localized title; a name with no match adds null to the list.
        List<SelectItem> selectedItems = cardStatusControl.getItems();
        List<CorporateCard.Status> statuses = new ArrayList<>();
        if (selectedItems != null) {
            for (SelectItem item : selectedItems) {
                CorporateCard.Status status = null;
                String realName = item.name;
                for (CorporateCard.Status candidate : CorporateCard.Status.values()) {
                    if (FakturaApp.getContext().getString(candidate.title).equals(realName)) {
                        status = candidate;
                        break;
                    }
                }
                statuses.add(status);
            }
        }
        filter.statuses = statuses;

        return true;
    }

    /**
     * Supplies the layouts, field ids and page titles the base range adapter needs; the first page
     * is the exact date and the second the from/to range.
     */
    public class CardPeriodAdapter extends FilterRangeAdapter {

        public CardPeriodAdapter(FilterWithRange exactFilter, DataDroidFragment host) {
            super(exactFilter, host);
        }

        @Override
        public int getExactLayout() {
            return R.layout.filter_period_exact;
        }

        @Override
        public int getExactField() {
            return R.id.period_exact;
        }

        @Override
        public int getRangeLayout() {
            return R.layout.filter_period_range;
        }

        @Override
        public int getFromField() {
            return R.id.date_from;
        }

        @Override
        public int getToField() {
            return R.id.date_to;
        }

        @Override
        public int getFirstPageTitle() {
            return R.string.filter_exact_date;
        }

        @Override
        public int getSecondPageTitle() {
            return R.string.filter_date_range;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            // Refreshes the apply button and clear item whenever the pager finishes an update, so
            // pages created late still count toward emptiness.
            onChangeEvent(null, false);
        }

        /**
         * Setting the text fires the watcher added in setupControl, which refreshes the button
         * state.
         */
        public void clearField(View v) {
            ((EditText) v).setText(null);
        }

        @Override
        public void setupControl(View v, String date) {
            // The initial date is set before the watcher is added, so filling the field does not
            // trigger this field's change callback.
            EditText editText = (EditText) v;
            editText.setText(date);
            editText.setOnFocusChangeListener((view, hasFocus) -> {
                // Putting the cursor at the end on focus lets the user continue typing after the
                // existing date.
                if (hasFocus) {
                    editText.setSelection(editText.length());
                }
            });

            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // обновляем состояние кнопок при изменении даты
                    onChangeEvent(null, false);
                }
            });
        }
    }
}
