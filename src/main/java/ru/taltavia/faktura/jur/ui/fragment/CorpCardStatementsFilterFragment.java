/*
 * Lets the user edit a CorpCardStatementsFilter through three controls: accounts, card number tail
 * and statement type. onCreateView restores the filter from saved state, or else from the
 * arguments, and fills the controls from it. setFilter copies the control values back into the
 * filter, and applyFilter posts filter.getIfDefined() as a fragment result to the parent fragment
 * manager under FILTER_KEY. Both clearing and saving state call setFilter first, so the filter
 * reflects the controls at those moments.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.model.CorpCardStatementType;
import ru.taltavia.faktura.jur.model.CorpCardStatementsFilter;
import ru.taltavia.faktura.jur.model.forms.AccountsMultiChoiceControl;
import ru.taltavia.faktura.jur.model.forms.ComboboxMultiChoiceControl;
import ru.taltavia.faktura.jur.model.forms.SelectItem;
import ru.taltavia.faktura.jur.model.forms.TextboxControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.ViewState;

/**
 * Filter screen of CorpCardStatementsFragment: accounts, card number tail and statement type. It
 * uses the corporate card filter layout with its card holder and period fields hidden; the result
 * goes back under CorpCardStatementsFragment.FILTER_KEY.
 */
public class CorpCardStatementsFilterFragment extends BaseFilterFragment {

    /**
     * Working copy of the filter. It matches the controls only right after setFilter runs.
     */
    public CorpCardStatementsFilter filter;
    public AccountsMultiChoiceControl accountsControl;
    public TextboxControl panTailControl;
    public ComboboxMultiChoiceControl typeControl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_corp_cards_filter, container, false);
        viewState = new ViewState(view, savedInstanceState, false);
        // Saved state takes precedence over the arguments, so edits not yet applied survive
        // recreation; onSaveInstanceState writes them under the same key.
        Bundle source = savedInstanceState != null ? savedInstanceState : requireArguments();
        filter = source.getParcelable(CorpCardStatementsFragment.FILTER_KEY);
        // When no filter is passed in, every field starts empty.
        if (filter == null) {
            filter = new CorpCardStatementsFilter();
        }

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new CorpCardStatementsFilterBackClickListener(this));
        // Menu clicks go through onOptionsItemSelected, which is where the clear item is handled.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        view.findViewById(R.id.apply_btn).setOnClickListener(v -> onFilterApplied());
        view.findViewById(R.id.card_holder).setVisibility(View.GONE);
        view.findViewById(R.id.period_tabs).setVisibility(View.GONE);
        view.findViewById(R.id.card_period_pager).setVisibility(View.GONE);
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(view.findViewById(R.id.scroll_view));

        accountsControl = view.findViewById(R.id.account);
        accountsControl.setFragment(this);
        // The account choices are always read from the opener's arguments under
        // "json/getAccounts", never from saved state.
        accountsControl.setAccountsInfo(requireArguments().getParcelableArrayList("json/getAccounts"));
        // The control gets a new list, never filter.accounts itself; null accounts become an empty
        // list.
        accountsControl.updateData(filter.accounts == null ? new ArrayList<>() : new ArrayList<>(filter.accounts));

        panTailControl = view.findViewById(R.id.card_number);
        panTailControl.setFragment(this);
        panTailControl.setValue(filter.panTail);

        typeControl = view.findViewById(R.id.status_chooser);
        typeControl.setFragment(this);
        List<SelectItem> types = new ArrayList<>();
        SelectItem selected = null;
        for (CorpCardStatementType type : CorpCardStatementType.values()) {
            // The enum constant's name becomes the item id, and setFilter turns it back into a
            // type with getByName.
            SelectItem item = new SelectItem(type.name(), getString(type.title));
            types.add(item);
            // At most one item is preselected: the one equal to filter.statementType. A null type
            // preselects none.
            if (type == filter.statementType) {
                selected = item;
            }
        }
        typeControl.setValues(types);
        // When no item matches, null is passed instead of a list.
        typeControl.onItemsSelected(selected == null ? null : Collections.singletonList(selected));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing sends the empty filter at once and keeps the screen open.
        if (item.getItemId() == R.id.action_clear) {
            accountsControl.updateData(null);
            panTailControl.setValue(null);
            typeControl.onItemsSelected(null);
            // The cleared control values are copied into the filter before applyFilter, so the
            // published result is the emptied filter.
            setFilter();
            applyFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reads the controls first, so the saved filter includes edits that were never applied.
        setFilter();
        outState.putParcelable(CorpCardStatementsFragment.FILTER_KEY, filter);
    }

    @Override
    public void applyFilter() {
        Bundle result = new Bundle();
        // The filter's getIfDefined() result is sent, not the filter object itself.
        result.putParcelable(CorpCardStatementsFragment.FILTER_KEY, filter.getIfDefined());
        // The result key is the same FILTER_KEY that CorpCardStatementsFragment registers its
        // result listener on in onCreate.
        getParentFragmentManager().setFragmentResult(CorpCardStatementsFragment.FILTER_KEY, result);
    }

    /**
     * Copies the controls into the filter. Of several chosen types the first one is used.
     */
    @Override
    public boolean setFilter() {
        filter.accounts = accountsControl.getAccounts();
        filter.panTail = panTailControl.getValue();
        List<SelectItem> types = typeControl.getItems();
        // If two types are chosen, the type is taken from types.get(0).id. A null or empty
        // selection gives null, which matches any type.
        filter.statementType = types == null || types.isEmpty() ? null : CorpCardStatementType.getByName(types.get(0).id);
        // Always returns true, because none of the three values is rejected.
        return true;
    }
}
