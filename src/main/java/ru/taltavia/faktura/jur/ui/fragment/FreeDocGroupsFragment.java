/*
 * Shows the groups of free documents that can be created, each merged with its document counters,
 * in a pull-to-refresh list. Two separate requests load the groups and the counters. Each listener
 * stores its list on the fragment and calls showData, which draws nothing while requestList is
 * non-empty. Only the groups list is kept in saved state, so a restored view shows groups without
 * asking for counters again.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocCountersRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocGroupsRequest;
import ru.taltavia.faktura.jur.model.FreeDocCounter;
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocGroupsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.Metrics;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

/**
 * Список типов свободных документов.
 */
public class FreeDocGroupsFragment extends DataDroidFragment implements
        SwipeRefreshLayout.OnRefreshListener, FreeDocGroupsAdapter.ClickListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;

    public ArrayList<FreeDocGroup> groups;
    public ArrayList<FreeDocCounter> counters;
    public ViewState viewState;

    @Override
    public void addProgress() {
        // The base progress indicator is added only when the pull-to-refresh spinner is not
        // already showing, so a swipe reload shows a single indicator.
        if (!swipeLayout.isRefreshing()) {
            super.addProgress();
        }
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);

        View view = inflater.inflate(R.layout.fragment_free_doc_groups, container, false);
        viewState = new ViewState(view, bundle, true, R.drawable.empty_statements);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new FreeDocGroupsBackClickListener(this));

        recyclerView = view.findViewById(R.id.content);
        recyclerView.setPadding(0, Metrics.dpToPx(12), 0, 0);
        recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));

        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setBackgroundResource(R.color.fr_light_accent_bg);
        swipeLayout.setOnRefreshListener(this);
        UiUtils.setColorSchemeResources(swipeLayout);

        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyBottomInset(recyclerView);

        // Groups restored from saved state take precedence. When there is no bundle, groups may
        // still hold data from an earlier view of this same instance, and then no request is sent.
        if (bundle != null) {
            groups = bundle.getParcelableArrayList("json/freedocuments/groups/creatableTypes");
        }
        if (groups == null) {
            requestData();
        } else {
            showData();
        }

        return view;
    }

    @Override
    public void onRefresh() {
        // Сбрасываем незавершённые запросы перед повторной загрузкой.
        requestList.clear();
        // Clearing first matters because showData returns early while requestList still has
        // entries.
        requestData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Counters are not saved, so after a restore only the groups list comes back.
        if (groups != null) {
            outState.putParcelableArrayList("json/freedocuments/groups/creatableTypes", groups);
        }
    }

    public static class FreeDocGroupRequestListener extends InsteadOfContentRequestListener<FreeDocGroupsFragment> {

        public FreeDocGroupRequestListener(FreeDocGroupsFragment fragment, SwipeRefreshLayout layout) {
            super(fragment, layout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Replaces the groups with the response list and tries to render. The requestList
            // check in showData can still defer drawing.
            fragment.groups = bundle.getParcelableArrayList("json/freedocuments/groups/creatableTypes");
            fragment.showData();
        }
    }

    public static class FreeDocCounterRequestListener extends InsteadOfContentRequestListener<FreeDocGroupsFragment> {

        public FreeDocCounterRequestListener(FreeDocGroupsFragment fragment, SwipeRefreshLayout layout) {
            super(fragment, layout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Stores the counters and tries the same render as the groups listener. The merge in
            // showData needs both lists to be non-null.
            fragment.counters = bundle.getParcelableArrayList("json/freedocuments/counters");
            fragment.showData();
        }
    }

    /**
     * Sends the groups request and the counters request back to back, each with its own listener,
     * and both listeners share the same swipe layout.
     */
    public final void requestData() {
        GetFreeDocGroupsRequest request = new GetFreeDocGroupsRequest();
        request.listener = new FreeDocGroupRequestListener(this, swipeLayout);
        sendRequest(request);

        Request countersRequest = new GetFreeDocCountersRequest();
        countersRequest.listener = new FreeDocCounterRequestListener(this, swipeLayout);
        sendRequest(countersRequest);
    }

    public final void showData() {
        if (!requestList.isEmpty()) {
            return;
        }

        // Each group takes count and countUrgent from the first counter with an equal groupId, and
        // groups with no match keep their current values. Example: a group with id 7 and a counter
        // {groupId 7, count 4, countUrgent 1} ends with count 4 and countUrgent 1. Nothing is
        // merged while either list is null.
        if (counters != null && groups != null) {
            for (FreeDocGroup group : groups) {
                for (FreeDocCounter counter : counters) {
                    if (group.id == counter.groupId) {
                        group.count = counter.count;
                        group.countUrgent = counter.countUrgent;
                        break;
                    }
                }
            }
        }

        // A new adapter is built on every call, and an empty result switches the view state to the
        // no_objects message.
        FreeDocGroupsAdapter adapter = new FreeDocGroupsAdapter(this, groups);
        recyclerView.setAdapter(adapter);
        if (adapter.getItemCount() == 0) {
            viewState.setEmptyShow(R.string.no_objects);
        } else {
            viewState.setContentShow();
        }
    }
}
