/*
 * Shows payment drafts from PaymentDraftStorage, with swipe gestures on rows and pull-to-refresh.
 * loadDrafts reads the drafts, sets a new adapter and switches between the list and the empty
 * view. It runs on view creation, on pull-to-refresh and whenever an "update_drafts" local
 * broadcast arrives. The receiver is registered in onCreateView and unregistered in onDestroyView,
 * so each view lifetime has its own receiver.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage;
import ru.taltavia.faktura.jur.model.PaymentDraft;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.PaymentDraftsAdapter;
import ru.taltavia.faktura.jur.ui.adapter.SwipeTouchListener;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.utils.CoreApp;

public class DraftPaymentsFragment extends BaseFragment implements PaymentDraftsAdapter.Listener, SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyclerView;
    public View empty;
    public ArrayList<PaymentDraft> drafts;
    public SwipeRefreshLayout swipeLayout;

    /**
     * Rebuilds the adapter from storage on every call and ends by stopping the refresh indicator.
     * That covers both pull-to-refresh and broadcast reloads.
     */
    public final void loadDrafts() {
        drafts = PaymentDraftStorage.getDrafts();
        PaymentDraftsAdapter adapter = new PaymentDraftsAdapter(this, drafts);

        recyclerView.setAdapter(adapter);

        if (adapter.getItemCount() == 0) {
            empty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        swipeLayout.setRefreshing(false);
    }

    /**
     * Shows the empty view in place of the list, once the last draft is removed.
     */
    public final void showEmptyState() {
        new DraftPaymentsEmptyRunnable(this).run();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_drafts, container, false);

        recyclerView = root.findViewById(R.id.recycler_view);
        // One SwipeTouchListener is used both as the row touch handler and, further down, as the
        // callback that tells SwipeRefreshLayout whether the list can scroll up. That answer
        // decides when a pull starts a refresh.
        SwipeTouchListener touchListener = new SwipeTouchListener(recyclerView);
        recyclerView.addOnItemTouchListener(touchListener);
        recyclerView.addItemDecoration(UiUtils.getDividerDecoration(inflater.getContext()));

        empty = root.findViewById(R.id.empty);

        swipeLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnChildScrollUpCallback(touchListener);
        UiUtils.setColorSchemeResources(swipeLayout);

        receiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_drafts");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered with the application-wide LocalBroadcastManager. The matching unregister is
        // in onDestroyView, and each new view registers a fresh receiver.
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).registerReceiver(receiver, filter);

        loadDrafts();

        return root;
    }

    public class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Reloads only while the fragment is added and only for the "update_drafts" action.
            if (isAdded() && "update_drafts".equals(action)) {
                loadDrafts();
            }
        }
    }

    public UpdateReceiver receiver;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the host menu's filter and choice actions on this screen.
        menu.findItem(R.id.filter_btn).setVisible(false);
        menu.findItem(R.id.choice_btn).setVisible(false);
    }

    @Override
    public void onRefresh() {
        loadDrafts();
    }
}
