/*
 * Paged list of account motions, built on OperationEndlessFragment. The arguments give the motion
 * type, page size and account id. Loaded motions, totals and request parameters live in a
 * MotionsViewModel keyed by account and type. subscribeUi sets those parameters, starts a first
 * load when asked to or when nothing is loaded, and observes the LiveData. loadMore continues from
 * the last loaded motion, and refreshOperations resets the list and totals and reloads with the
 * current filter.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.TurnoverTotalsList;
import ru.taltavia.faktura.jur.model.viewmodel.MotionsViewModel;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.MotionsAdapter;
import ru.taltavia.faktura.jur.ui.adapter.ViewStateAdapter;
import ru.taltavia.faktura.jur.utils.UiUtils;

public class MotionsFragment extends OperationEndlessFragment<Motion> implements
        MotionsAdapter.ClickListener, SwipeRefreshLayout.OnChildScrollUpCallback {

    public MotionsViewModel viewModel;

    public long accountId;

    public String type;
    public int maxSize;

    @Override
    public int getProgressId() {
        return R.id.motions_progress;
    }

    @Override
    public boolean canChildScrollUp(SwipeRefreshLayout swipeRefreshLayout, View titleBar) {
        // Swipe-to-refresh starts only when the list is already scrolled to the top.
        return recyclerView != null && recyclerView.canScrollVertically(-1);
    }

    @Override
    public void loadMore(int page) {
        List<Motion> motions = viewModel.motions;
        Motion last = null;
        // Page 1 or an empty list loads from the start. Example: on page 3 with 80 motions loaded,
        // last is index 79, and its id becomes fromId.
        if (motions != null && !motions.isEmpty() && page != 1) {
            last = viewModel.motions.get(viewModel.motions.size() - 1);
        }
        Long fromId = last == null ? null : last.id;
        viewModel.loadMotions(viewModel.accountId, viewModel.type, viewModel.filter, viewModel.count, fromId, last);
    }

    @Override
    public boolean alwaysEmpty() {
        // With no type argument the list is always treated as empty.
        return type == null;
    }

    @Override
    public int getMaxSize() {
        // A missing or non-positive max_size falls back to 40 per page.
        return maxSize <= 0 ? 40 : maxSize;
    }

    @Override
    public ru.taltavia.faktura.jur.model.Filter getFilter() {
        // When no filter is set, a new Filter(true) is returned.
        return filter == null ? new ru.taltavia.faktura.jur.model.Filter(true) : filter;
    }

    @Override
    public ViewStateAdapter getAdapter() {
        // A new adapter is built on each call, and its header depends on the current filter.
        return new MotionsAdapter(this, isFilterHeader(filter), false, type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        type = args == null ? null : args.getString("type_key");
        maxSize = args == null ? 0 : args.getInt("max_size");
        // A missing account id becomes -1.
        accountId = args == null ? -1 : args.getLong("acc_id_key", -1);

        // The key is account id, "#" and type; for example, account 42 and type "in" give "42#in",
        // and a null type gives "42#null". Each account and type pair gets its own model.
        viewModel = new ViewModelProvider(this).get(accountId + "#" + type, MotionsViewModel.class);
        // The argument fields and viewModel are set before super.onCreateView, and recyclerView is
        // used only after it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refreshOperations() {
        viewModel.filter = filter;
        // The list is replaced, not cleared, so the old list object is no longer used by the view
        // model.
        viewModel.motions = new ArrayList<>(40);
        viewModel.turnoverTotals = new TurnoverTotalsList();
        // A null fromId and a null last motion request the first page.
        viewModel.loadMotions(viewModel.accountId, viewModel.type, filter, viewModel.count, null, null);
    }

    @Override
    public void subscribeUi(boolean empty) {
        int count = getMaxSize();
        // The parameters are copied into the view model so that loadMore and refreshOperations
        // reuse them.
        viewModel.accountId = accountId;
        viewModel.type = type;
        viewModel.count = count;
        // перезагрузка по запросу или при отсутствии данных
        if (empty || viewModel.motionsLiveData == null || viewModel.motions == null) {
            // A fresh LiveData is made so the observer added below follows the new load.
            viewModel.motionsLiveData = new MutableLiveData<>();
            viewModel.motions = new ArrayList<>(40);
            viewModel.turnoverTotals = new TurnoverTotalsList();
            viewModel.loadMotions(accountId, type, filter, count, null, null);
        }
        // The observer is tied to the view lifecycle, so it stops receiving updates once the view
        // is destroyed.
        viewModel.motionsLiveData.observe(getViewLifecycleOwner(), new MotionsResourceObserver(this));
    }

    @Override
    public int getEmptyImage() {
        return R.drawable.empty_motions;
    }
}
