/*
 * Shows a paged list of payments for one state group or one dashboard event, loading pages through
 * PaymentsViewModel and drawing them with PaymentsAdapter. newInstance stores the event type and
 * state group in the arguments, and onCreateView reads them back. onCreateView then picks a
 * ViewModel keyed by the state group and wires the toolbar, a local broadcast receiver and the
 * shared group-sign status. On the TO_SIGN page it also sets up a multiple-choice helper.
 * subscribeUi starts the first load and sends its results to setData or setError, while loadMore
 * and refreshOperations ask for further or fresh pages. Checked payments go to GroupSignFragment
 * from the action mode, and the group-sign status decides whether the selection is restored or
 * cleared when the page becomes visible again.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.model.Currency;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.GroupSignStatus;
import ru.taltavia.faktura.jur.model.Operation;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.Viewable;
import ru.taltavia.faktura.jur.model.viewmodel.GroupSignStatusViewModel;
import ru.taltavia.faktura.jur.model.viewmodel.PaymentsViewModel;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.PaymentsAdapter;
import ru.taltavia.faktura.jur.ui.adapter.ViewStateAdapter;
import ru.taltavia.faktura.jur.utils.MultipleChoiceHelper;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.jur.viewmodel.ToolbarViewModel;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * One instance serves as the callback for the adapter, the swipe-refresh scroll check and the
 * multiple-choice action mode, while the generic base class drives the endless paging.
 */
public class PaymentsFragment extends OperationEndlessFragment<Payment>
    implements PaymentsAdapter.Listener, SwipeRefreshLayout.OnChildScrollUpCallback,
    MultipleChoiceHelper.MultipleChoiceListener, ViewEventFragment {

    /**
     * Registered with the application-wide LocalBroadcastManager in onCreateView and unregistered
     * in onDestroyView, so each view lifetime has its own receiver.
     */
    public PaymentsReceiver receiver;

    /**
     * Parsed from the arguments in onCreateView. When non-null, the fragment uses the event layout
     * with its own toolbar, hides the filter button and shows the event's empty text.
     */
    @Nullable
    public EventType eventType;

    /**
     * Looked up only on event pages. Elsewhere it stays null and the menu refreshes made through
     * it are skipped.
     */
    @Nullable
    public Toolbar toolbar;

    /**
     * Stored under the state-group name when one is present, so each group keeps its own results.
     */
    public PaymentsViewModel viewModel;

    public GroupSignStatusViewModel groupSignStatusViewModel;
    /**
     * Starts from the activity-scoped GroupSignStatusViewModel value, but this local copy is
     * changed here: it becomes STARTED when signing begins and RETURNED in onVisibilityChanged, so
     * it can differ from the shared value.
     */
    public GroupSignStatus groupSignStatus = GroupSignStatus.EMPTY;

    /**
     * Activity-scoped and obtained at the end of onCreateView. setData posts an empty string to it
     * after every successful load.
     */
    @Nullable
    @VisibleForTesting
    public ToolbarViewModel toolbarViewModel;

    /**
     * Created only on the TO_SIGN page when a PaymentsAdapter is installed. Every selection path
     * checks it for null.
     */
    @Nullable
    @VisibleForTesting
    public MultipleChoiceHelper choiceHelper;

    /**
     * Keeps the exact observer instance added to the parent PaymentsTabFragment, so onDestroyView
     * removes that same one.
     */
    @Nullable
    private VisibilityObserver registeredVisibilityObserver;

    /**
     * The event and the state group are stored by enum name. getStateGroup and onCreateView read
     * them back under the same keys, so the keys must match in both places. Only PAYMENT_TO_SIGN
     * and PAYMENT_RETURNED set a page name.
     */
    public static PaymentsFragment newInstance(@NonNull EventType eventType, @NonNull Filter.State stateGroup) {
        final PaymentsFragment fragment = new PaymentsFragment();

        // Supply event detail input as an argument.
        final Bundle args = new Bundle();
        args.putString("json/dashboard/getAll", eventType.name());
        args.putString("json/getPaymentHistory", stateGroup.name());
        fragment.setArguments(args);

        if (eventType == EventType.PAYMENT_TO_SIGN) {
            fragment.setPageNameExtra("main-payment-to-sign-page", null);
        } else if (eventType == EventType.PAYMENT_RETURNED) {
            fragment.setPageNameExtra("main-payment-returned-page", null);
        }

        return fragment;
    }

    /**
     * Reporting that the child can scroll up stops the swipe-to-refresh gesture, so
     * pull-to-refresh is off while a selection action mode is open.
     */
    @Override
    public boolean canChildScrollUp(@NonNull SwipeRefreshLayout parent, @Nullable View child) {
        return choiceHelper != null && choiceHelper.actionMode != null;
    }

    /**
     * eventType is parsed before super.onCreateView is called, so it is already known when the
     * layout is chosen.
     */
    @Override
    public int getLayout() {
        return eventType != null ? R.layout.fragment_event_operations : R.layout.fragment_operations;
    }

    @Override
    public int getProgressId() {
        return R.id.payments_progress;
    }

    @Override
    public int getEmptyImage() {
        // getByName may yield null for an absent or unknown name, and that null is passed on to
        // getEmptyImageForState as is.
        @Nullable Filter.State state = Filter.State.getByName(getStateGroup());
        return Filter.State.getEmptyImageForState(state);
    }

    @Override
    public int getEmptyText() {
        if (eventType != null) {
            return eventType.emptyText;
        }
        // Without an event, the state's own empty text is used. If the name matches no state, the
        // text falls back to the processed-payments string.
        @Nullable Filter.State state = Filter.State.getByName(getStateGroup());
        return state != null ? state.emptyText : R.string.no_processed_payments;
    }

    /**
     * Returns null when the fragment has no arguments.
     */
    @Nullable
    public final String getStateGroup() {
        return getArguments() != null ? getArguments().getString("json/getPaymentHistory") : null;
    }

    @Nullable
    @Override
    public EventType getEventType() {
        return eventType;
    }

    /**
     * When no filter is set, a new RUB-only filter is built on every call, so changes made to the
     * returned object are not kept.
     */
    @Override
    public Filter getFilter() {
        Filter filter = this.filter;
        if (filter == null) {
            // Default filter for RUB payments, not stored in the fragment
            filter = new Filter(false);
            filter.currency = Currency.RUB;
        }
        return filter;
    }

    /**
     * The header flag is taken from the stored filter field, not from getFilter, so null is passed
     * when no filter is set.
     */
    @Override
    public ViewStateAdapter getAdapter() {
        return new PaymentsAdapter(this, isFilterHeader(filter), false);
    }

    /**
     * Both branches replace the cached list and reload the first page with a null anchor. A
     * fragment filter is copied into the ViewModel first; otherwise the ViewModel's previous
     * filter is reused. The empty list also makes the next loadMore start from the first page.
     */
    @Override
    public void refreshOperations() {
        if (this.filter != null) {
            viewModel.filter = this.filter;
            viewModel.payments = new ArrayList<>(40);
            viewModel.loadPayments(viewModel.count, viewModel.stateGroup, null, this.filter, viewModel.eventType);
        } else {
            viewModel.payments = new ArrayList<>(40);
            viewModel.loadPayments(viewModel.count, viewModel.stateGroup, null, viewModel.filter, viewModel.eventType);
        }
    }

    /**
     * The page size is fixed at 40, and the state group and event are pushed into the ViewModel on
     * every call. A new LiveData and a first load happen only on reset or when the ViewModel has
     * no data yet, so a recreated view reuses the retained results. That first load passes the
     * filter field, which may be null.
     */
    @Override
    public void subscribeUi(boolean reset) {
        final String stateGroup = getStateGroup();
        viewModel.count = 40;
        viewModel.stateGroup = stateGroup;
        viewModel.eventType = eventType;
        if (reset || viewModel.paymentsLiveData == null || viewModel.payments == null) {
            viewModel.paymentsLiveData = new MutableLiveData<>();
            viewModel.payments = new ArrayList<>(40);
            viewModel.loadPayments(viewModel.count, stateGroup, null, filter, eventType);
        }

        // A result with code 0 goes to setData, using the list size as the total. Anything else,
        // including a null result, goes to setError.
        viewModel.paymentsLiveData.observe(getViewLifecycleOwner(), resource -> {
            if (resource != null && resource.code == 0) {
                final List<Payment> payments = resource.data;
                setData(payments, payments != null ? payments.size() : 0);
            } else {
                setError();
            }
        });
    }

    /**
     * Re-preparing the menu after new data lets the choice button follow whether any payments are
     * now loaded.
     */
    @Override
    public void setData(@Nullable List<Payment> paymentList, int totalCount) {
        super.setData(paymentList, totalCount);
        if (toolbar != null) {
            onPrepareOptionsMenu(toolbar.getMenu());
        }
        toolbarViewModel.toolbarLiveData.postValue("");
    }

    /**
     * Only redraws the list and re-prepares the menu. The rows shown before are not cleared here.
     */
    @Override
    public void setError() {
        @Nullable final RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) adapter.notifyDataSetChanged();
        if (toolbar != null) onPrepareOptionsMenu(toolbar.getMenu());
    }

    /**
     * Keeps selection mode alive while a group signing started from this page is in progress.
     */
    @Override
    public boolean stayInActionMode() {
        return groupSignStatus == GroupSignStatus.STARTED;
    }

    /**
     * Returns the current successful list straight from the LiveData through a raw cast. It is
     * null on an error result or before any result arrives.
     */
    @Nullable
    @Override
    public ArrayList<? extends Viewable> getViewableList() {
        final Resource paymentsResource = viewModel.paymentsLiveData.getValue();

        if (paymentsResource != null && paymentsResource.code == 0) {
            return (ArrayList) paymentsResource.data;
        }

        return null;
    }

    @Nullable
    @Override
    public RecyclerView.Adapter getViewableAdapter() {
        return this.recyclerView != null ? this.recyclerView.getAdapter() : null;
    }

    /**
     * The count argument only decides the anchor, and the request always uses viewModel.count as
     * the page size. For example, with 40 payments cached and count 2, the id of the payment at
     * index 39 is sent.
     */
    @Override
    public void loadMore(int count) {
        // The first page starts without an anchor, later pages continue after the last loaded payment
        final Operation lastOperation;
        if (!viewModel.payments.isEmpty() && count != 1) {
            lastOperation = viewModel.payments.get(viewModel.payments.size() - 1);
        } else {
            lastOperation = null;
        }
        final Long lastPaymentId = lastOperation == null ? null : Long.valueOf(lastOperation.id);
        viewModel.loadPayments(viewModel.count, viewModel.stateGroup, lastPaymentId, viewModel.filter, viewModel.eventType);
    }

    /**
     * eventType and viewModel are set before super.onCreateView, and recyclerView and swipeLayout
     * are used only after that call. The choice helper also needs the adapter that is present only
     * after it.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        @NonNull final Filter.State toSignState = Filter.State.TO_SIGN;
        eventType = EventType.getByName(getArguments() != null ? getArguments().getString("json/dashboard/getAll") : null);
        if (getStateGroup() != null) {
            viewModel = new ViewModelProvider(this).get(getStateGroup(), PaymentsViewModel.class);
        } else {
            viewModel = new ViewModelProvider(this).get(PaymentsViewModel.class);
        }

        final View view = super.onCreateView(inflater, container, savedInstanceState);
        @Nullable final VisibilityObserver visibilityObserver;

        // Event pages run their own toolbar: title, menu clicks routed to onOptionsItemSelected,
        // back navigation and insets, followed by a first menu preparation.
        if (eventType != null) {
            toolbar = view.findViewById(R.id.toolbar);
            toolbar.setTitle(eventType.title);
            toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
            toolbar.setNavigationOnClickListener(new PaymentsBackClickListener(this));
            AppUtils.applyBottomInset(recyclerView);
            AppUtils.applyTopInset(toolbar);
            onPrepareOptionsMenu(toolbar.getMenu());
        }

        recyclerView.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(),
            ViewStateAdapter.TYPE_PROGRESS, R.drawable.divider));

        swipeLayout.setEnabled(true);
        // This registers canChildScrollUp as the check that blocks the refresh gesture.
        swipeLayout.setOnChildScrollUpCallback(this);

        // Both actions arrive as local broadcasts and are handled in PaymentsReceiver.
        receiver = new PaymentsReceiver();
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("status_changed");
        intentFilter.addAction("update_payments");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(CoreApp.getAppContext())
                .registerReceiver(receiver, intentFilter);

        // The status is read once now and then observed. Each change re-runs
        // onVisibilityChanged(true), which returns at once on pages without a choice helper.
        groupSignStatusViewModel = new ViewModelProvider(requireActivity()).get(GroupSignStatusViewModel.class);
        groupSignStatus = groupSignStatusViewModel.liveData.getValue();
        groupSignStatusViewModel.liveData.observe(getViewLifecycleOwner(), it -> {
            groupSignStatus = it;
            onVisibilityChanged(true);
        });


        // Selection exists only on the TO_SIGN page. The wrapper is created once and forwards the
        // multiple-choice callbacks to this fragment.
        if (toSignState.name().equals(getStateGroup())) {
            @Nullable final PaymentsAdapter adapter = (PaymentsAdapter) recyclerView.getAdapter();

            if (getActivity() != null && adapter != null) {
                choiceHelper = new MultipleChoiceHelper((AppCompatActivity) getActivity(), adapter);
                if (choiceHelper.multipleChoiceListener == null) {
                    choiceHelper.multipleChoiceListener = choiceHelper.new MultiChoiceModeWrapper();
                }
                choiceHelper.multipleChoiceListener.wrapped = this;
                adapter.choiceHelper = choiceHelper;
            }
        }

        // Reopens selection after recreation unless a group sign is in progress. The checked pairs
        // saved by onSaveInstanceState are rebuilt, the action mode starts only if something was
        // checked, and the title is refreshed. For example, three restored positions give "3/20".
        if (savedInstanceState != null && choiceHelper != null) {
            boolean hasActionMode = groupSignStatus != GroupSignStatus.STARTED;
            final MultipleChoiceHelper.SavedState state =
                    (MultipleChoiceHelper.SavedState) savedInstanceState.getParcelable("helper_state");
            if (state != null) {
                final SparseBooleanArray checkedArray = new SparseBooleanArray(state.size);
                for (int i = 0; i < state.size; i++) {
                    checkedArray.append(state.keys[i], state.values[i]);
                }
                choiceHelper.checkedArray = checkedArray;
                if (checkedArray.size() > 0 && hasActionMode) {
                    choiceHelper.startActionMode();
                    final ActionMode actionMode = choiceHelper.actionMode;
                    if (actionMode != null) {
                        choiceHelper.multipleChoiceListener.wrapped
                                .onCheckedCountChanged(actionMode, choiceHelper.checkedArray.size());
                    }
                }
            }
        }

        // Only the TO_SIGN page listens for tab visibility changes from the parent.
        if (toSignState.name().equals(getStateGroup())) {
            visibilityObserver = this::onVisibilityChanged;
        } else {
            visibilityObserver = null;
        }
        final Fragment parent = getParentFragment();
        if (visibilityObserver != null && parent instanceof PaymentsTabFragment) {
            ((PaymentsTabFragment) parent).visibilityObservers.add(visibilityObserver);
            registeredVisibilityObserver = visibilityObserver;
        }

        toolbarViewModel = new ViewModelProvider(requireActivity()).get(ToolbarViewModel.class);
        return view;
    }

    /**
     * The checked positions are flattened into parallel key and value arrays with their count,
     * which is the same form onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(@NonNull final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (choiceHelper != null) {
            final MultipleChoiceHelper.SavedState state = new MultipleChoiceHelper.SavedState();
            state.size = choiceHelper.checkedArray.size();
            state.keys = new int[choiceHelper.checkedArray.size()];
            state.values = new boolean[choiceHelper.checkedArray.size()];
            for (int i = 0; i < choiceHelper.checkedArray.size(); i++) {
                state.keys[i] = choiceHelper.checkedArray.keyAt(i);
                state.values[i] = choiceHelper.checkedArray.valueAt(i);
            }
            outState.putParcelable("helper_state", state);
        }
    }

    /**
     * When the fragment is being removed, and not just stopped, a local broadcast with that action
     * is sent.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isRemoving()) {
            LocalBroadcastManager.getInstance(CoreApp.getAppContext())
                    .sendBroadcast(new Intent("json/dashboard/"));
        }
    }

    /**
     * Clears the selection when the fragment itself is destroyed, not only its view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (choiceHelper != null) {
            choiceHelper.clearChoices();
        }
    }

    /**
     * Undoes the receiver and observer registrations made in onCreateView, so each view lifetime
     * registers exactly once.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(CoreApp.getAppContext()).unregisterReceiver(receiver);
        final Fragment parent = getParentFragment();
        if (registeredVisibilityObserver != null && parent instanceof PaymentsTabFragment) {
            ((PaymentsTabFragment) parent).visibilityObservers.remove(registeredVisibilityObserver);
        }
        registeredVisibilityObserver = null;
    }

    /**
     * Being shown or hidden by the fragment manager goes through the same visibility handling as a
     * tab change.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        onVisibilityChanged(!hidden);
    }

    /**
     * Becoming visible while a group sign is STARTED downgrades the local status to RETURNED,
     * which reopens the action mode if checks remain. EMPTY clears all checks and redraws the
     * list. The shared ViewModel value is not changed here.
     */
    public final void onVisibilityChanged(boolean visible) {
        // Only the TO_SIGN page has a choice helper; the group sign status reaches every page.
        if (choiceHelper == null) return;
        if (visible && groupSignStatus == GroupSignStatus.STARTED) {
            groupSignStatus = GroupSignStatus.RETURNED;
        }
        if (groupSignStatus == GroupSignStatus.RETURNED) {
            if (choiceHelper.getCheckedCount() != 0) {
                choiceHelper.startActionMode();
            }
        } else if (groupSignStatus == GroupSignStatus.EMPTY) {
            choiceHelper.clearChoices();
            @Nullable final RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * choice_btn is handled only when a choice helper exists; otherwise the click falls through to
     * later checks and to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.choice_btn) {
            if (choiceHelper != null) {
                choiceHelper.startActionMode();
                return true;
            }
        }

        if (item.getItemId() == R.id.read_btn) {
            showViewAllDialog(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the count at 0, so the title reads "0/20" and the sign button is hidden. The parent
     * app bar is hidden while selecting and shown again in onDestroyActionMode.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_fragment_sign, menu);
        onCheckedCountChanged(mode, 0);
        final Fragment parent = getParentFragment();
        if (parent instanceof PaymentsTabFragment) {
            ((PaymentsTabFragment) parent).setShowAppbar(false);
        }
        return true;
    }

    /**
     * Returning false tells the action mode that the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * The status becomes STARTED before the empty check. Checked keys are adapter positions, so
     * the header offset is subtracted to index dataList; for example, position 3 with offset 1
     * takes dataList[2]. The chosen payments go to GroupSignFragment, then the count is reset and
     * the mode finished.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.sign_btn) {
            groupSignStatus = GroupSignStatus.STARTED;
            final SparseBooleanArray checkedArray = choiceHelper.checkedArray;

            if (checkedArray.size() == 0) {
                return true;
            }

            final ArrayList<Payment> list = new ArrayList<>(checkedArray.size());
            @Nullable final PaymentsAdapter adapter = (PaymentsAdapter) recyclerView.getAdapter();

            for (int i = 0; i < checkedArray.size(); i++) {
                if (adapter == null) break;
                final int position = checkedArray.keyAt(i);
                list.add(adapter.dataList.get(position - adapter.headerOffset));
            }

            final Fragment fragment = new GroupSignFragment();
            final Bundle args = new Bundle();
            args.putParcelableArrayList("operations_key", list);
            fragment.setArguments(args);
            innerClick(fragment);

            onCheckedCountChanged(mode, 0);
            mode.finish();
            return true;
        }

        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        final Fragment parent = getParentFragment();
        if (parent instanceof PaymentsTabFragment) {
            ((PaymentsTabFragment) parent).setShowAppbar(true);
        }
    }

    /**
     * isLimited turns on at 20 or more checked items, and the adapter is redrawn only when that
     * flag flips. The title then reads, for example, "7/20", and the sign button shows only for a
     * count above zero.
     */
    @Override
    public void onCheckedCountChanged(ActionMode mode, int checkedCount) {
        @Nullable final PaymentsAdapter adapter = (PaymentsAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            // At most 20 payments can be signed at once
            final boolean limited = checkedCount >= 20;
            if (adapter.isLimited != limited) {
                adapter.isLimited = limited;
                adapter.notifyDataSetChanged();
            }
        }
        mode.setTitle(checkedCount + "/20");
        mode.getMenu().findItem(R.id.sign_btn).setVisible(checkedCount > 0);
    }

    /**
     * The filter button shows only on non-event pages. The choice button needs the TO_SIGN group
     * and a non-empty cached list. The read button is touched only for PAYMENT_RETURNED when the
     * menu has it, and shows while there are documents not yet viewed.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem filterItem = menu.findItem(R.id.filter_btn);
        filterItem.setVisible(eventType == null);
        final MenuItem choiceItem = menu.findItem(R.id.choice_btn);
        // The pager prepares the menu of a page it has just added, before the page's view (and
        // its ViewModel) exists.
        final ArrayList<Payment> payments = viewModel != null ? viewModel.payments : null;
        choiceItem.setVisible(Filter.State.TO_SIGN.name().equals(getStateGroup())
            && payments != null && !payments.isEmpty());
        if (eventType == EventType.PAYMENT_RETURNED && menu.findItem(R.id.read_btn) != null) {
            menu.findItem(R.id.read_btn).setVisible(hasNotViewedDocuments());
        }

    }

    /**
     * The parent PaymentsTabFragment keeps these observers in its visibilityObservers list. The
     * TO_SIGN page registers its own onVisibilityChanged there.
     */
    public interface VisibilityObserver {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Being an inner class, it reaches the fragment's recyclerView. "status_changed" only redraws
     * the list. "update_payments" passes its count extra, 0 when absent, on as the PAYMENT_TO_SIGN
     * count, then reloads the first page and scrolls to the top.
     */
    public class PaymentsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null || action.isEmpty()) return;

            switch (action) {
                case "status_changed":
                    if (recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                    break;
                case "update_payments":
                    final int amount = intent.getIntExtra("saved_bundle_data", 0);
                    broadcastCountChanged(EventType.PAYMENT_TO_SIGN, amount);
                    refreshOperations();
                    recyclerView.scrollToPosition(0);
                    break;
            }
        }
    }
}
