/*
 * Shows a pull-to-refresh list of booker calendar events loaded from the network. onCreateView
 * builds the list, its adapter and the swipe layout, then sends the first request, and each swipe
 * sends the same request again. The request's listener takes the event list out of the result
 * bundle and hands it to the fragment. The fragment then fills the adapter and switches the view
 * state between content and empty.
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
import java.util.Objects;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetBookerEventsRequest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.CalendarBookerAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class CalendarBookerFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener {

    public ViewState viewState;
    public SwipeRefreshLayout swipeLayout;
    public CalendarBookerAdapter bookerAdapter;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_booker_calendar, container, false);
        // Created before the first request is sent, because the result path in setList switches
        // this view state.
        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_accounts);
        RecyclerView listView = view.findViewById(R.id.content);
        listView.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(), 0, R.drawable.divider_big));
        bookerAdapter = new CalendarBookerAdapter();
        listView.setAdapter(bookerAdapter);
        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        UiUtils.setColorSchemeResources(swipeLayout);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> Objects.requireNonNull(getActivity()).onBackPressed());
        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyInsets(listView, false, true, false);
        // The first load is sent only after bookerAdapter and swipeLayout are assigned, because
        // the listener is built with swipeLayout and setList writes into bookerAdapter.
        setRequest();
        return view;
    }

    @Override
    public void onRefresh() {
        setRequest();
    }

    /**
     * Each call builds a fresh request with its own listener, and also records the request in the
     * inherited requestList.
     */
    public final void setRequest() {
        Request request = new GetBookerEventsRequest();
        request.listener = new CalendarBookerRequestListener(this, swipeLayout);
        mRequestManager.execute(request);
        requestList.add(request);
    }

    /**
     * Static nested listener that reaches the fragment through the inherited fragment field rather
     * than an enclosing instance.
     */
    public static class CalendarBookerRequestListener extends InsteadOfContentRequestListener<CalendarBookerFragment> {

        public CalendarBookerRequestListener(CalendarBookerFragment fragment, SwipeRefreshLayout swipeLayout) {
            super(fragment, swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            // Drops the result when the fragment is no longer attached to an activity, so a late
            // response does not touch its views.
            if (fragment.getActivity() == null) {
                return;
            }
            // May be null when the bundle has no list under this key; setList handles that case.
            ArrayList events = bundle.getParcelableArrayList("json/dashboard/getBookerEvents");
            fragment.setList(events);
        }
    }

    private void setList(ArrayList events) {
        // A null or empty list shows the empty state with the no-objects message and leaves the
        // adapter's previous events untouched.
        if (events != null && events.size() > 0) {
            // The adapter's event list is replaced as a whole, so a full notifyDataSetChanged is
            // used rather than item-level updates.
            bookerAdapter.events = AppUtils.addAll(null, events, null);
            bookerAdapter.notifyDataSetChanged();
            viewState.setContentShow();
        } else {
            viewState.setEmptyShow(R.string.no_objects);
        }
    }
}
