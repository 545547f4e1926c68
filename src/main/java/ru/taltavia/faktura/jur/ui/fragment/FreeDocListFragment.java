/*
 * Lists free documents, either passed in through arguments or loaded from the server for an event
 * type, with a popup for each document and a read-all menu action for returned documents.
 * newInstance stores the event type name in the arguments, and onCreateView turns it back into
 * eventType. That value then picks the toolbar title and empty image, the request endpoint and
 * filters in requestData, and the empty text in showData. FreeDocListListener writes the response
 * into list and calls showData, which also refreshes the menu. Clicks that doc.view() accepts call
 * broadcastCountChanged, and removing the fragment sends a local broadcast.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocListRequest;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.Viewable;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Список свободных документов.
 */
public class FreeDocListFragment extends DataDroidFragment implements FreeDocAdapter.ClickListener,
        SwipeRefreshLayout.OnRefreshListener, ViewEventFragment {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;
    public Toolbar toolbar;

    public ArrayList<FreeDoc> list;
    public ViewState viewState;

    public EventType eventType;

    /**
     * Создание фрагмента для заданного типа событий
     *
     * @param type тип фрагмента
     * @return новый экземпляр фрагмента
     */
    public static FreeDocListFragment newInstance(EventType type) {
        FreeDocListFragment fragment = new FreeDocListFragment();
        Bundle args = new Bundle();
        // The type is stored by enum name and read back by EventType.getByName in onCreateView.
        // Only the urgent and returned types get a page name.
        args.putString("json/dashboard/getAll", type.name());
        fragment.setArguments(args);
        if (type == EventType.URGENT_DOCUMENTS) {
            fragment.setPageNameExtra("main-document-urgent-page", null);
        } else if (type == EventType.RETURNED_DOCUMENTS) {
            fragment.setPageNameExtra("main-document-returned-page", null);
        }
        return fragment;
    }

    @Override
    public void addProgress() {
        if (!swipeLayout.isRefreshing()) {
            super.addProgress();
        }
    }

    @Override
    public EventType getEventType() {
        return eventType;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public RecyclerView.Adapter getViewableAdapter() {
        // Returns null until onCreateView has set recyclerView, so callers must handle a missing
        // adapter.
        return recyclerView != null ? recyclerView.getAdapter() : null;
    }

    @Override
    public ArrayList<? extends Viewable> getViewableList() {
        return list;
    }

    public final void invalidateOptionsMenu() {
        // The read button is shown only for returned documents, and only if the inflated menu
        // contains it. Its visibility comes from hasNotViewedDocuments on the current state, so
        // this runs again after each showData.
        if (eventType == EventType.RETURNED_DOCUMENTS &&
                toolbar.getMenu().findItem(R.id.read_btn) != null) {
            toolbar.getMenu().findItem(R.id.read_btn).setVisible(hasNotViewedDocuments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_free_doc_list, container, false);
        viewState = new ViewState(view, bundle, true, R.drawable.empty_statements);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(new FreeDocListBackClickListener(this));

        // On a fresh instance eventType is still null here, so this call changes nothing. showData
        // sets the menu up again later.
        invalidateOptionsMenu();

        // A list passed in the arguments makes the fragment show fixed data, and pull-to-refresh
        // is disabled below whenever such a list is present.
        list = getArguments() != null ? getArguments().<FreeDoc>getParcelableArrayList("json/freedocuments/groups/creatableTypes") : null;
        String typeName = getArguments() != null ? getArguments().getString("json/dashboard/getAll") : null;
        eventType = EventType.getByName(typeName);
        if (eventType != null) {
            toolbar.setTitle(eventType.title);
            viewState.setEmptyImage(eventType.emptyImage);
        } else {
            // Without an event type, the title comes from TITLE_KEY when arguments exist. It falls
            // back to free_doc_title only when there are no arguments.
            int titleId = getArguments() != null ? getArguments().getInt("TITLE_KEY") : R.string.free_doc_title;
            toolbar.setTitle(titleId);
        }

        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setEnabled(list == null);
        UiUtils.setColorSchemeResources(swipeLayout);

        recyclerView = view.findViewById(R.id.content);
        recyclerView.addItemDecoration(UiUtils.getDividerDecoration(view.getContext()));

        AppUtils.applyTopInset(toolbar);
        AppUtils.applyBottomInset(recyclerView);

        // A saved list replaces the one from the arguments. An absent or empty list triggers
        // requestData, which sends nothing when eventType is null.
        if (bundle != null) {
            list = bundle.getParcelableArrayList("json/freedocuments/incoming/list");
        }
        if (list == null || list.isEmpty()) {
            requestData();
        } else {
            showData();
        }

        return view;
    }

    @Override
    public void onFreeDocClick(FreeDoc doc) {
        FreeDocPopupFragment fragment = new FreeDocPopupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("json/freedocuments/groups/creatableTypes", doc);
        fragment.setArguments(bundle);
        popupClick(fragment);

        // The popup opens in every case. The adapter refresh and the -1 count broadcast for this
        // event type happen only when doc.view() returns true.
        if (doc.view()) {
            RecyclerView.Adapter adapter = getViewableAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            broadcastCountChanged(eventType, -1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.read_btn) {
            // The read button opens the view-all dialog, passing this fragment, and consumes the
            // click.
            showViewAllDialog(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (list != null) {
            outState.putParcelableArrayList("json/freedocuments/incoming/list", list);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only a fragment that is being removed, not one that is merely stopped, sends the
        // dashboard broadcast.
        if (isRemoving()) {
            LocalBroadcastManager.getInstance(CoreApp.getAppContext()).sendBroadcast(new Intent("json/dashboard/"));
        }
    }

    public static class FreeDocListListener extends InsteadOfContentRequestListener<FreeDocListFragment> {

        public FreeDocListListener(FreeDocListFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Urgent requests go to the incoming endpoint and all others to the outgoing one, so
            // the response bundle carries the list under the matching key. The incoming key is
            // checked first.
            if (bundle.containsKey("json/freedocuments/incoming/list")) {
                fragment.list = bundle.getParcelableArrayList("json/freedocuments/incoming/list");
            } else {
                fragment.list = bundle.getParcelableArrayList("json/freedocuments/outgoing/list");
            }
            fragment.showData();
        }
    }

    public final void requestData() {
        // Maps the event type to an endpoint and its filters. Example: RETURNED_DOCUMENTS asks the
        // outgoing list with isViewed false and statuses RETURNED, and URGENT_DOCUMENTS asks the
        // incoming list with isUrgent true and isViewed false. Any other type gets the unfiltered
        // outgoing list.
        if (eventType != null) {
            Request request;
            if (eventType == EventType.URGENT_DOCUMENTS) {
                request = new GetFreeDocListRequest("json/freedocuments/incoming/list");
                request.appendParameter("isUrgent", true);
                request.appendParameter("isViewed", false);
            } else if (eventType == EventType.RETURNED_DOCUMENTS) {
                request = new GetFreeDocListRequest("json/freedocuments/outgoing/list");
                request.appendParameter("isViewed", false);
                request.appendParameter("statuses", "RETURNED");
            } else {
                request = new GetFreeDocListRequest("json/freedocuments/outgoing/list");
            }
            request.listener = new FreeDocListListener(this);
            sendRequest(request);
        }
    }

    public final void showData() {
        // An empty result keeps whatever adapter was set before and only switches the view state.
        // The empty text comes from the event type, or is no_documents when there is none.
        if (list == null || list.isEmpty()) {
            viewState.setEmptyShow(eventType != null ? eventType.emptyText : R.string.no_documents);
        } else {
            FreeDocAdapter adapter = new FreeDocAdapter(this, list);
            recyclerView.setAdapter(adapter);
            viewState.setContentShow();
        }
        invalidateOptionsMenu();
    }
}
