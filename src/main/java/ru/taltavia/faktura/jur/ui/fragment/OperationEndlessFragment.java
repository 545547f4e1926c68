/*
 * Base for paged lists of operations with a filter, pull-to-refresh and endless scrolling.
 * onCreateView restores the filter, installs the subclass adapter (which must be an
 * OperationAdapter), and then either shows a fixed empty state or attaches an
 * EndlessScrollListener and calls subscribeUi. Subclasses load pages in loadMore and
 * refreshOperations and report the results through setData or handleErrors. The filter is kept in
 * the field, the fragment arguments and the saved state, all under "filter_key", and the adapter
 * mirrors it as a header row.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.Map;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Operation;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.EndlessScrollListener;
import ru.taltavia.faktura.jur.ui.adapter.OperationAdapter;
import ru.taltavia.faktura.jur.ui.adapter.ViewStateAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;

public abstract class OperationEndlessFragment<T extends Operation> extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener, FilterFragment.OnFilterListener, OperationAdapter.OnFilterChangedListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;
    public EndlessScrollListener scrollListener;
    public ViewState viewState;
    /**
     * Current filter. When it is null, setData uses the default empty image and text.
     */
    public Filter filter;
    /**
     * Guards loadMore against overlapping pages. This class only ever sets it to true, in
     * onLoadMore, so subclasses must clear it when a page finishes.
     */
    public boolean isLoading;

    public abstract int getEmptyImage();

    public abstract ViewStateAdapter<T> getAdapter();

    public abstract Filter getFilter();

    public abstract int getProgressId();

    public abstract void loadMore(int page);

    public abstract void refreshOperations();

    public abstract void subscribeUi(boolean force);

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public <O> void handleErrors(Resource<O> response) {
        super.handleErrors(response);
        Map<String, String> params = response.parameterValues;
        // Null parameters count as having no lastId.
        String lastId = params == null ? null : params.get("lastId");
        // Only errors without a lastId parameter reach setError. Errors that carry one leave the
        // list untouched.
        if (lastId == null) {
            setError();
        }
    }

    @Override
    public void onFilter(Filter filter) {
        // Lists that are always empty ignore filters entirely, including the refresh.
        if (alwaysEmpty()) {
            return;
        }

        OperationAdapter adapter = null;
        if (recyclerView != null) {
            adapter = (OperationAdapter) recyclerView.getAdapter();
        }
        if (adapter != null) {
            // The header row takes position 0 only when the filter defines a value according to
            // getIfDefined.
            adapter.headerOffset = isFilterHeader(filter) ? 1 : 0;
            // These checks read the old filter, so they must run before this.filter is replaced
            // below. Going from no filter to a filter inserts row 0 and scrolls to it; going from
            // a filter to none removes that row.
            if (this.filter == null && filter != null) {
                adapter.notifyItemInserted(0);
                recyclerView.scrollToPosition(0);
            } else if (this.filter != null && filter == null) {
                adapter.notifyItemRemoved(0);
            }
        }
        if (swipeLayout != null) {
            // The spinner shows if either the old or the new filter is set: clearing a filter
            // shows it, while no filter to no filter does not.
            swipeLayout.setRefreshing(this.filter != null || filter != null);
        }
        this.filter = filter;
        if (adapter != null) {
            adapter.filter = filter;
            adapter.listener = this;
        }
        if (getArguments() != null) {
            // Writing to the arguments lets a recreated view read the filter back in onCreateView.
            getArguments().putParcelable("filter_key", filter);
        }
        refreshOperations();
    }

    public boolean isFilterHeader(Filter filter) {
        return filter != null && filter.getIfDefined() != null && !alwaysEmpty();
    }

    @Override
    public void onFilterChanged(Filter filter) {
        // A parent that also listens for filters receives the change instead. Only otherwise does
        // this fragment apply the filter itself.
        if (getParentFragment() instanceof FilterFragment.OnFilterListener) {
            ((FilterFragment.OnFilterListener) getParentFragment()).onFilter(filter);
        } else {
            onFilter(filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(getLayout(), parent, false);
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        int emptyImageRes = getEmptyImage();
        // The empty view is inflated with the list as layout parent but is not attached, and
        // ViewState wraps this view rather than the root.
        View emptyView = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.view_state_empty_nested, recyclerView, false);
        viewState = new ViewState(emptyView, savedInstanceState, true, emptyImageRes);
        // The progress view named by the subclass's id is made visible from the start.
        emptyView.findViewById(getProgressId()).setVisibility(View.VISIBLE);
        // Saved state is read first; the arguments are the fallback on first creation.
        if (savedInstanceState != null) {
            this.filter = savedInstanceState.getParcelable("filter_key");
        } else {
            this.filter = getArguments() != null ? getArguments().getParcelable("filter_key") : null;
        }

        this.swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        if (swipeLayout != null) {
            // The pull gesture starts disabled, but onFilter still drives the spinner through
            // setRefreshing.
            swipeLayout.setEnabled(false);
            swipeLayout.setOnRefreshListener(this);
            UiUtils.setColorSchemeResources(swipeLayout);
        }
        // The cast requires getAdapter to return an OperationAdapter.
        OperationAdapter adapter = (OperationAdapter) getAdapter();
        recyclerView.setAdapter(adapter);

        // Here the adapter is bound only to a filter with a defined value, whereas onFilter binds
        // any filter.
        if (filter != null && filter.getIfDefined() != null && adapter != null) {
            adapter.filter = filter;
            adapter.listener = this;
        }

        // Always-empty lists show the empty state at once and get no scroll listener and no
        // subscription.
        if (alwaysEmpty()) {
            setData(null, 0);
            return rootView;
        }

        scrollListener = new EndlessScrollListener((LinearLayoutManager) recyclerView.getLayoutManager(), savedInstanceState) {

            @Override
            public void onLoadMore(int indexPage, int totalItemsCount) {
                // Further page requests are ignored until a subclass resets isLoading.
                if (!isLoading) {
                    isLoading = true;
                    loadMore(indexPage);
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // force is true on fresh creation and false when the fragment is recreated from saved
        // state.
        subscribeUi(savedInstanceState == null);
        return rootView;
    }

    public boolean alwaysEmpty() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.filter_btn) {
            // The filter screen opens with the subclass's current filter.
            Filter filter = getFilter();
            Fragment fragment = new FilterFragment();
            Bundle args = new Bundle();
            args.putParcelable("filter_key", filter);
            fragment.setArguments(args);
            innerClick(fragment);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setError() {
        // Only forces the list to redraw; neither the data nor the view state changes here.
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setData(List<T> data, int total) {
        OperationAdapter adapter = (OperationAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            return;
        }
        adapter.dataList = data;
        if (data == null || data.isEmpty()) {
            // An active filter switches to empty_filter and no_objects; without one, the subclass
            // image and getEmptyText are used.
            viewState.setEmptyImage(filter == null ? getEmptyImage() : R.drawable.empty_filter);
            int emptyTextRes = filter == null ? getEmptyText() : R.string.no_objects;
            String emptyString = viewState.container.getContext().getString(emptyTextRes);
            viewState.setAllVisibility(View.GONE, View.GONE, View.VISIBLE);
            TextView emptyText = viewState.emptyText;
            if (emptyText != null) {
                emptyText.setText(emptyString);
            }
            ImageView emptyImage = viewState.emptyImage;
            if (emptyImage != null) {
                emptyImage.setVisibility(View.VISIBLE);
            }
            View repeatBtn = viewState.repeatBtn;
            if (repeatBtn != null) {
                repeatBtn.setVisibility(View.GONE);
            }
            // No paging footer is shown on an empty list.
            adapter.needProgress = false;
        } else {
            viewState.setContentShow();
            // With the default limit of 40, a total of 40 or more sets needProgress, while 39 does
            // not.
            adapter.needProgress = total >= getMaxSize();
        }
        // The refresh is posted to the list's message queue rather than run inside this call.
        recyclerView.post(adapter::notifyDataSetChanged);
    }

    public int getLayout() {
        return R.layout.fragment_operations;
    }

    public int getEmptyText() {
        return R.string.no_operations;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("filter_key", filter);
        if (scrollListener != null) {
            // Paging progress is saved alongside the filter, and onCreateView passes
            // savedInstanceState to the new EndlessScrollListener.
            outState.putInt("current_page_key", scrollListener.currentPage);
            outState.putInt("previous_count_key", scrollListener.previousTotalItemCount);
            outState.putBoolean("loading_key", scrollListener.loading);
        }
    }

    @Override
    public void onRefresh() {
        // Swipe refresh and filter changes both end in refreshOperations.
        refreshOperations();
    }

    public int getMaxSize() {
        // Threshold for needProgress in setData; subclasses can override it.
        return 40;
    }
}
