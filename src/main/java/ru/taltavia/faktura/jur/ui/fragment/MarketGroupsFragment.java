/*
 * Shows the sections of the bank's product showcase. onCreateView and pull-to-refresh both call
 * setRequest, which runs a GetMarketRequest. MarketRequestListener sorts the returned sections and
 * hands them to the adapter, or shows the empty state. The static openGroup and openItem handle
 * navigation: a section with one item opens that item, and a section with several items opens
 * MarketItemsFragment. An item with a description opens MarketItemFragment, and an item without
 * one runs MarketItemFragment.action at once.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetMarketRequest;
import ru.taltavia.faktura.jur.model.market.MarketItem;
import ru.taltavia.faktura.jur.model.market.MarketSection;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.MarketGroupsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

/**
 * Группы витрины продуктов банка.
 *
 * @see R.layout#fragment_market_groups
 */
public class MarketGroupsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener {

    public MarketGroupsAdapter marketGroupsAdapter;
    public ViewState viewState;
    public SwipeRefreshLayout swipeLayout;


    /**
     * A null or whitespace-only description skips the detail page, runs the item's action at once
     * and logs the page event here. Otherwise the event name goes to the detail fragment as its
     * page name extra. In both cases pageName falls back to item.name when it is null.
     */
    public static void openItem(MarketItem item, BaseFragment f, String pageName) {
        if (item.description == null || item.description.trim().isEmpty()) {
            MarketItemFragment.action(item, f);
            AppUtils.logPageEvent("showcase-detail-page", pageName != null ? pageName : item.name);
        } else {
            MarketItemFragment fragment = new MarketItemFragment();
            Bundle b = new Bundle();
            b.putParcelable("market_key", item);
            fragment.setArguments(b);
            if (pageName != null) {
                fragment.setPageNameExtra("showcase-detail-page", pageName);
            } else {
                fragment.setPageNameExtra("showcase-detail-page", item.name);
            }

            f.innerClick(fragment);
        }
    }

    /**
     * Opens a section: its only item directly, or the list of its items. A section without
     * items does nothing.
     */
    public static void openGroup(BaseFragment f, MarketSection section) {
        ArrayList<MarketItem> elementList = section != null ? section.elementList : null;
        if (elementList == null) {
            return;
        }
        if (elementList.size() == 1) {
            // The section name is used as the page name for a single item.
            openItem(elementList.get(0), f, section.name);
        } else if (elementList.size() > 1) {
            // The section's own list is sorted in place, so the section object itself is
            // reordered.
            Collections.sort(elementList);
            Fragment itemsFragment = new MarketItemsFragment();
            Bundle bundle = new Bundle();
            // MarketItemsFragment reads the same two keys: the item list and the section name,
            // which it uses as its title.
            bundle.putParcelableArrayList("json/bank/marketplace/get", elementList);
            bundle.putString("market_key", section.name);
            itemsFragment.setArguments(bundle);
            f.innerClick(itemsFragment);
        }
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_market_groups, container, false);
        viewState = new ViewState(v, savedInstanceState, true, R.drawable.empty_accounts);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new MarketGroupsBackListener(this));
        RecyclerView recyclerView = v.findViewById(R.id.content);
        recyclerView.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(), -1, R.drawable.divider_big));
        marketGroupsAdapter = new MarketGroupsAdapter();
        recyclerView.setAdapter(marketGroupsAdapter);
        swipeLayout = v.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        // The spinner starts hidden; the first load is shown through the view state instead.
        swipeLayout.setRefreshing(false);
        UiUtils.setColorSchemeResources(swipeLayout);

        AppUtils.applyInsets(toolbar, true, false, false);
        AppUtils.applyInsets(recyclerView, false, true, false);
        // A new request is sent each time the view is created, as well as on each refresh.
        setRequest();
        return v;
    }

    public final void setRequest() {
        Request request = new GetMarketRequest();
        request.listener = new MarketRequestListener(this, swipeLayout);
        mRequestManager.execute(request);
        // The request is also kept in requestList next to running it on the request manager.
        requestList.add(request);
    }

    @Override
    public void onRefresh() {
        setRequest();
    }

    public static class MarketRequestListener extends InsteadOfContentRequestListener<MarketGroupsFragment> {

        public MarketRequestListener(MarketGroupsFragment fragment, SwipeRefreshLayout swipeLayout) {
            super(fragment, swipeLayout);
        }

        @Override
        public void setBundle(Bundle result) {
            MarketGroupsFragment fragment = this.fragment;
            ArrayList<MarketSection> items = result.getParcelableArrayList("json/bank/marketplace/get");
            // A null or empty result shows the no_objects empty state and leaves the adapter's
            // previous sections in place.
            if ((items == null) || (items.size() <= 0)) {
                fragment.viewState.setEmptyShow(R.string.no_objects);
            } else {
                // Sorted in place by MarketSection's natural order before being given to the adapter.
                Collections.sort(items);
                fragment.marketGroupsAdapter.rules = items;
                // A new click listener is set with every result, together with the new sections.
                fragment.marketGroupsAdapter.listener = new MarketGroupsFragmentSectionClickListener(fragment);
                fragment.marketGroupsAdapter.notifyDataSetChanged();
                fragment.viewState.setContentShow();
            }
        }
    }

}
