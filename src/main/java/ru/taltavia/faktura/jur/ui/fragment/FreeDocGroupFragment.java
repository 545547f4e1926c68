/*
 * Shows one group's or partition's free documents in a two-page pager: page 0 lists outgoing
 * documents, split by sub-tabs into document states, and page 1 lists incoming ones. Arguments
 * pick the source: a partition code loads both lists plus the creatable types, while a group loads
 * the two lists by group id. Each request's listener stores its result and calls showData, which
 * does nothing until requestList is empty and then builds or refreshes the pager. Pull-to-refresh
 * and an "UPDATE" local broadcast both clear requestList and run the same requests again.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocListRequest;
import ru.taltavia.faktura.jur.api.network.request.GetFreeDocTypesRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Action;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.FreeDoc;
import ru.taltavia.faktura.jur.model.FreeDocGroup;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.FreeDocAdapter;
import ru.taltavia.faktura.jur.ui.view.LockableViewPager;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.CoreApp;

public class FreeDocGroupFragment extends DataDroidFragment implements FreeDocAdapter.ClickListener, SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnChildScrollUpCallback, AppBarLayout.OnOffsetChangedListener {

    /**
     * View references are bound in onCreateView and used by every later callback, so nothing here
     * may run before the view exists.
     */
    public Toolbar toolbar;
    public LockableViewPager viewPager;
    public TabLayout tabLayout;

    public SwipeRefreshLayout swipeLayout;
    public ViewState viewState;

    /**
     * Exactly one of group and partCode drives loading: a non-null partCode selects partition
     * mode, otherwise group must be set.
     */
    public FreeDocGroup group;
    public ArrayList<FreeDoc> incoming;
    public ArrayList<FreeDoc> outgoing;
    public String partCode;
    /**
     * Creatable document types fetched for partition mode. They are kept in saved state and used
     * as the fallback when the group has no types of its own.
     */
    public ArrayList<FreeDocType> partTypes;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so each view lifetime owns one
     * receiver.
     */
    public UpdateReceiver receiver;

    /**
     * Latest pager scroll state and app bar offset, written by their listeners and read by
     * canChildScrollUp to decide whether a pull should start a refresh.
     */
    public int scrollState;
    public int verticalOffset;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_free_doc_tabs, container, false);
        viewState = new ViewState(view, savedInstanceState, true, R.drawable.empty_statements);
        toolbar = view.findViewById(R.id.toolbar);

        // Menu clicks go through onOptionsItemSelected, because the toolbar is not the activity's
        // action bar.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(new FreeDocGroupBackClickListener(this));
        // Runs before group and partTypes are read, so the create item is hidden at this point.
        // showData calls this again once data exists.
        invalidateOptionsMenu();
        AppUtils.applyTopInset(toolbar);
        viewPager = view.findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
        AppUtils.applyBottomInset(viewPager);
        tabLayout = view.findViewById(R.id.tab_layout);
        AppBarLayout appBar = view.findViewById(R.id.tabs_appbar);
        appBar.addOnOffsetChangedListener(this);
        swipeLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnChildScrollUpCallback(this);
        UiUtils.setColorSchemeResources(swipeLayout);

        // When partCode is null, requestData reads group.id, so in group mode the arguments must
        // supply a group.
        group = getArguments() != null ? getArguments().getParcelable("json/freedocuments/groups/creatableTypes") : null;
        partCode = getArguments() != null ? getArguments().getString("PARTITION_KEY") : null;
        // Restores the lists from a saved state so that a recreated view can skip the network.
        // Only a missing incoming list triggers a reload.
        if (savedInstanceState != null) {
            incoming = savedInstanceState.getParcelableArrayList("json/freedocuments/incoming/list");
            outgoing = savedInstanceState.getParcelableArrayList("json/freedocuments/outgoing/list");
            partTypes = savedInstanceState.getParcelableArrayList("json/freedocuments/partition/types");
        }
        if (incoming == null) {
            requestData();
        } else {
            showData();
        }

        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The application context is used so that registration does not depend on the hosting
        // activity.
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void addProgress() {
        // While the swipe spinner is already showing, for example after an UPDATE broadcast, the
        // base progress is skipped so that only one indicator appears.
        if (!swipeLayout.isRefreshing()) {
            super.addProgress();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver);
    }

    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        // Returning true blocks the pull-to-refresh gesture. It is blocked while the pager is
        // mid-swipe, while the app bar is not fully expanded (offset not 0), or while the current
        // list can still scroll toward its top.
        boolean can = false;
        if (viewPager != null && viewPager.getChildCount() > 0) {
            // Takes the page view that belongs to the current item and looks up its list.
            RecyclerView recycler = viewPager.findViewById(viewPager.getCurrentItem() == 0 ? R.id.outgoing : R.id.incoming).findViewById(R.id.recycler_view);
            can = scrollState != ViewPager.SCROLL_STATE_IDLE || verticalOffset != 0 || recycler.canScrollVertically(-1);
        }
        return can;
    }

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    public final void invalidateOptionsMenu() {
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.create);
        if (menuItem != null) {
            // Types count as creatable when either the group or the partition supplies a non-empty
            // list. Together with the permission check, this also makes sure onOptionsItemSelected
            // never receives a null or empty list.
            boolean hasCreatableTypes = ((group != null && !(group.types == null || group.types.isEmpty())) ||
                    (partTypes != null && !partTypes.isEmpty()));
            toolbar.getMenu().findItem(R.id.create).setVisible(BanksHelper.isCanCreateFreeDoc() && hasCreatableTypes);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lists that have not loaded are left out, so after a restore they stay null. A null
        // incoming list makes onCreateView request again.
        if (incoming != null)
            outState.putParcelableArrayList("json/freedocuments/incoming/list", incoming);
        if (outgoing != null)
            outState.putParcelableArrayList("json/freedocuments/outgoing/list", outgoing);
        if (partTypes != null)
            outState.putParcelableArrayList("json/freedocuments/partition/types", partTypes);
    }

    public final void requestData() {
        // Partition mode sends three requests when creation is allowed and two otherwise. Group
        // mode always sends two. showData waits for requestList to empty, so the pager is built
        // once, after the last response.
        if (partCode != null) {
            Request incomingRequest = new GetFreeDocListRequest("json/freedocuments/incoming/list");
            incomingRequest.appendParameter("partitionCode", partCode);
            incomingRequest.listener = new FreeDocListListener(this);
            sendRequest(incomingRequest);
            Request outgoingRequest = new GetFreeDocListRequest("json/freedocuments/outgoing/list");
            outgoingRequest.appendParameter("partitionCode", partCode);
            outgoingRequest.listener = new FreeDocListListener(this);
            sendRequest(outgoingRequest);
            // Types are fetched only when creation is permitted, because the create item stays
            // hidden without that permission anyway.
            if (BanksHelper.isCanCreateFreeDoc()) {
                Request typesRequest = new GetFreeDocTypesRequest(partCode);
                typesRequest.listener = new FreeDocGroupListener(this);
                sendRequest(typesRequest);
            }
        } else {
            Request incomingRequest = new GetFreeDocListRequest("json/freedocuments/incoming/list");
            incomingRequest.appendParameter("groupId", group.id);
            incomingRequest.listener = new FreeDocListListener(this);
            sendRequest(incomingRequest);
            Request outgoingRequest = new GetFreeDocListRequest("json/freedocuments/outgoing/list");
            outgoingRequest.appendParameter("groupId", group.id);
            outgoingRequest.listener = new FreeDocListListener(this);
            sendRequest(outgoingRequest);
        }
    }

    public final void showData() {
        // Guards against drawing a half-loaded state: each listener calls this after its own
        // response, and only the call made once requestList is empty gets past this line.
        if (!requestList.isEmpty()) return;

        invalidateOptionsMenu();
        int position = viewPager.getCurrentItem();
        boolean emptyIncoming = incoming == null || incoming.isEmpty();
        boolean emptyOutgoing = outgoing == null || outgoing.isEmpty();
        if (viewPager.getAdapter() == null) {
            viewPager.setAdapter(new TabPagerAdapter());
        } else {
            viewPager.getAdapter().notifyDataSetChanged();
        }
        // An empty outgoing list forces the incoming page (1). Otherwise an empty incoming list
        // forces the outgoing page (0). If both have data, the current page is kept. For example,
        // 0 outgoing and 3 incoming shows page 1 with the tabs hidden and swiping locked, and two
        // empty lists also land on page 1.
        viewPager.setCurrentItem(emptyOutgoing ? 1 : (emptyIncoming ? 0 : position));
        viewPager.setPageLocked(emptyIncoming || emptyOutgoing);
        tabLayout.setVisibility(emptyIncoming || emptyOutgoing ? View.GONE : View.VISIBLE);
        // Re-linking the tabs after the adapter changes keeps the titles in step with the pager.
        tabLayout.setupWithViewPager(viewPager);
        viewState.setContentShow();
    }

    @Override
    public void onRefresh() {
        // Clearing requestList before re-sending means showData waits only for the new set of
        // requests.
        requestList.clear();
        requestData();
    }

    @Override
    public void onFreeDocClick(FreeDoc freeDoc) {
        ArrayList<FreeDoc> incoming = this.incoming;
        ArrayList<FreeDoc> outgoing = this.outgoing;
        FreeDocPopupFragment fragment = new FreeDocPopupFragment();
        Bundle bundle = new Bundle();
        // The popup receives the document together with both full lists, under the same key the
        // fragment itself uses for its group argument.
        bundle.putParcelable("json/freedocuments/groups/creatableTypes", freeDoc);
        bundle.putParcelableArrayList("incoming", incoming);
        bundle.putParcelableArrayList("outgoing", outgoing);
        bundle.putBoolean("fromGroups", true);
        fragment.setArguments(bundle);
        popupClick(fragment);

        if (viewPager != null && viewPager.getChildCount() > 0) {
            RecyclerView recycler = viewPager.findViewById(viewPager.getCurrentItem() == 0 ? R.id.outgoing : R.id.incoming).findViewById(R.id.recycler_view);
            // Only when freeDoc.view() returns true is the visible list's adapter told to rebind.
            if (freeDoc.view() && recycler != null && recycler.getAdapter() != null) {
                recycler.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBar, int verticalOffset) {
        // Zero means the app bar is fully expanded. Any other value blocks pull-to-refresh in
        // canChildScrollUp.
        this.verticalOffset = verticalOffset;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.create) {
            // The group's own types take priority when it has any, otherwise the partition types
            // are used. One type opens its form directly, and two or more open a picker listing
            // them.
            ArrayList<FreeDocType> types = group != null && group.types != null && !group.types.isEmpty() ? group.types : partTypes;
            if (types.size() == 1) {
                innerClick(FreeDocFormFragment.newInstance(types.get(0).id, types.get(0).name));
            } else {
                Fragment fragment = new FreeDocTypesFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("json/freedocuments/groups/creatableTypes", types);
                fragment.setArguments(bundle);
                innerClick(fragment);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the incoming and outgoing list responses. The same class serves both, and the result
     * bundle's key tells them apart.
     */
    public static class FreeDocListListener extends InsteadOfContentRequestListener<FreeDocGroupFragment> {

        public FreeDocListListener(FreeDocGroupFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void removeSwipeRefreshing() {
            // Keeps the swipe spinner running while other requests are still pending. It stops
            // only with the last list response.
            if (fragment.requestList.isEmpty()) {
                super.removeSwipeRefreshing();
            }
        }

        @Override
        public void setBundle(Bundle b) {
            // A bundle without the incoming key is taken as the outgoing list.
            if (b.containsKey("json/freedocuments/incoming/list")) {
                fragment.incoming = b.getParcelableArrayList("json/freedocuments/incoming/list");
            } else {
                fragment.outgoing = b.getParcelableArrayList("json/freedocuments/outgoing/list");
            }
            fragment.showData();
        }
    }

    /**
     * Receives the partition's creatable types. Unlike the list listener, it does not defer
     * stopping the swipe spinner.
     */
    public static class FreeDocGroupListener extends InsteadOfContentRequestListener<FreeDocGroupFragment> {

        public FreeDocGroupListener(FreeDocGroupFragment fragment) {
            super(fragment, fragment.swipeLayout);
        }

        @Override
        public void setBundle(Bundle b) {
            // showData then refreshes the create item's visibility from these types, provided no
            // other request is still pending.
            fragment.partTypes = b.getParcelableArrayList("json/freedocuments/partition/types");
            fragment.showData();
        }
    }

    public class TabPagerAdapter extends PagerAdapter {

        /**
         * Selected outgoing sub-tab index. It indexes tabOrder, so it must stay between 0 and 3.
         */
        public int tabPosition;
        /**
         * The order of this array is the order of the outgoing sub-tabs, so index 1 means TO_SIGN.
         */
        public Filter.State[] tabOrder = new Filter.State[]{
                Filter.State.PROCESSED,
                Filter.State.TO_SIGN,
                Filter.State.RETURNED,
                Filter.State.WAIT
        };

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            if (position == 0) {
                // The layout is inflated straight into the container, and the page is then found
                // by its id. The page is the object returned to the pager, which is why
                // isViewFromObject can compare by identity.
                inflater.inflate(R.layout.layout_outgoing_list, container);
                ViewGroup outgoingView = container.findViewById(R.id.outgoing);
                RecyclerView out = outgoingView.findViewById(R.id.recycler_view);
                out.addItemDecoration(UiUtils.getDividerDecoration(outgoingView.getContext()));
                TabLayout outboxTabs = outgoingView.findViewById(R.id.tabs);
                // The listener is added before the tabs so that the initial selection already
                // fills the list for that state and stores the index.
                outboxTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        tabPosition = tab.getPosition();
                        setData(outgoingView, outgoing, tabOrder[tabPosition]);
                        // The index is kept as a tag on the pager rather than on this page, so it
                        // survives the page being destroyed and rebuilt.
                        viewPager.setTag(R.id.tag_position, tab.getPosition());
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {
                    }
                });
                // The sub-tab restored after a rebuild defaults to 0 (PROCESSED).
                int storedPosition = viewPager.getTag(R.id.tag_position) != null ? (int) viewPager.getTag(R.id.tag_position) : 0;
                for (Filter.State state : tabOrder) {
                    final TabLayout.Tab tab = outboxTabs.newTab();
                    tab.setCustomView(R.layout.tab_state_group);
                    tab.setIcon(state.icon);
                    tab.setText(state.name);
                    // Before each add, the tab count equals the index of the tab being added, so
                    // the tab at storedPosition is the one added as selected. For example,
                    // storedPosition 2 selects RETURNED.
                    outboxTabs.addTab(tab, outboxTabs.getTabCount() == storedPosition);
                }
                return outgoingView;
            } else {
                inflater.inflate(R.layout.layout_incoming_list, container);
                ViewGroup incomingView = container.findViewById(R.id.incoming);
                RecyclerView in = incomingView.findViewById(R.id.recycler_view);
                in.addItemDecoration(UiUtils.getDividerDecoration(incomingView.getContext()));
                setData(incomingView, incoming, null);
                return incomingView;
            }
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // Both page kinds have their lists rebound to the current data before the page is
            // reported as changed.
            ViewGroup group = (ViewGroup) object;
            switch (group.getId()) {
                case R.id.incoming:
                    setData(group, incoming, null);
                    break;
                case R.id.outgoing:
                    setData(group, outgoing, tabOrder[tabPosition]);
            }
            // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
            // notifyDataSetChanged, so the pages are rebuilt after each showData.
            return POSITION_NONE;
        }

        /**
         * A null state shows the whole list, as on the incoming page. A non-null state shows only
         * the documents that map to that state. The empty view is shown instead of the list when
         * nothing remains.
         */
        public final void setData(ViewGroup group, ArrayList<FreeDoc> list, Filter.State state) {
            ArrayList<FreeDoc> realList = list;
            View emptyView = group.findViewById(R.id.empty);
            ImageView image = emptyView.findViewById(R.id.empty_img);
            TextView text = emptyView.findViewById(R.id.empty_text);

            // The empty image and text follow the selected state. A null state takes the generic
            // "no documents" text.
            image.setImageResource(Filter.State.getEmptyImageForState(state));
            text.setText(state != null ? state.emptyDocText : R.string.no_documents);

            // When a state tab is given, keep only the documents that fall into that state
            if (state != null) {
                realList = new ArrayList<>();
                if (list != null) {
                    for (FreeDoc freeDoc : list) {
                        // WAIT is the default bucket: documents with no state, and codes other
                        // than SIGNED, PROCESSED and RETURNED, all land here.
                        Filter.State status = Filter.State.WAIT;
                        if (freeDoc.state != null) {
                            switch (freeDoc.state.getCode()) {
                                case SIGNED:
                                    // SIGNED documents count as TO_SIGN only when a signature
                                    // action is available. Otherwise they stay under WAIT.
                                    Action action = Action.getActionByAvailability(freeDoc.signatureAvailability);
                                    if (!Action.NONE.equals(action)) {
                                        status = Filter.State.TO_SIGN;
                                    }
                                    break;
                                case PROCESSED:
                                    status = Filter.State.PROCESSED;
                                    break;
                                case RETURNED:
                                    status = Filter.State.RETURNED;
                            }
                        }
                        if (status.equals(state)) {
                            realList.add(freeDoc);
                        }
                    }
                }
            }

            FreeDocAdapter adapter = new FreeDocAdapter(FreeDocGroupFragment.this, realList);
            RecyclerView recycler = group.findViewById(R.id.recycler_view);
            recycler.setAdapter(adapter);
            // The list and the empty view are toggled as opposites, so exactly one of them is
            // visible.
            recycler.setVisibility(adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles follow the same page order as instantiateItem: 0 is outgoing and 1 is
            // incoming.
            return getString(position == 0 ? R.string.free_doc_outgoing : R.string.free_doc_incoming);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages are removed by reference, which matches what instantiateItem returned.
            container.removeView((View) object);
        }
    }

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment is detached are ignored.
            if (isAdded() && "UPDATE".equals(intent.getAction())) {
                // Showing the spinner first makes addProgress skip the base progress during the
                // reload that follows.
                swipeLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }
}
