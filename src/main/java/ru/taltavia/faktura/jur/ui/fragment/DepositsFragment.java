/*
 * Lists the user's deposits and offers free-form documents tied to deposits. setRequest sends the
 * deposit list request and, when the bank allows creating free documents, a request for the
 * free-document type id. Each response listener stores its result on the fragment and calls
 * setData, which builds the adapter once requestList is empty and then adjusts the toolbar
 * actions. The deposit list and freeDocId survive recreation through onSaveInstanceState, so
 * onViewCreated sends requests only when no list was restored. Pull-to-refresh runs the same
 * requests again.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.api.network.listener.InsteadOfContentRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetDepositsFreeDocIdRequest;
import ru.taltavia.faktura.jur.api.network.request.GetDepositsRequest;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.Deposit;
import ru.taltavia.faktura.jur.model.FreeDocType;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.adapter.DepositsAdapter;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.jur.ui.view.ViewStateInterface;
import ru.taltavia.faktura.jur.utils.UiUtils;
import ru.taltavia.faktura.network.request.Request;

public class DepositsFragment extends DataDroidFragment implements SwipeRefreshLayout.OnRefreshListener, DepositsAdapter.ClickListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeLayout;

    /**
     * Id of the free-document type used by the create action. -1 means no type is known, and any
     * value not above zero both hides and disables the create action.
     */
    public long freeDocId = -1;

    /**
     * Stays null until the list response arrives or is restored. A null value is what makes
     * onViewCreated send requests.
     */
    public ArrayList<Deposit> deposits;

    public ViewState viewState;

    public Toolbar toolbar;

    @Override
    public ViewStateInterface getViewState() {
        return viewState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.fragment_deposits, container, false);

        viewState = new ViewState(root, savedInstanceState, true, R.drawable.empty_deposits);

        toolbar = root.findViewById(R.id.toolbar);
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        // When the bank does not allow viewing free documents, the whole toolbar menu is cleared,
        // so later findItem lookups return null.
        if (!BanksHelper.isCanViewFreeDoc())
            toolbar.getMenu().clear();

        recyclerView = root.findViewById(R.id.content);
        recyclerView.setBackgroundResource(R.color.header_bg);
        recyclerView.addItemDecoration(UiUtils.getDividerTypeDecoration(inflater.getContext(), -1, R.drawable.divider_big));
        swipeLayout = root.findViewById(R.id.swipe_refresh_layout);
        swipeLayout.setOnRefreshListener(this);
        UiUtils.setColorSchemeResources(swipeLayout);

        AppUtils.applyTopInset(toolbar);
        AppUtils.applyBottomInset(recyclerView);

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Creating a document needs a known type id. Without one the click is still consumed,
            // but nothing opens.
            case R.id.action_create:
                if (freeDocId > 0)
                    innerClick(FreeDocFormFragment.newInstance(freeDocId, getString(R.string.free_doc_new_title)));
                return true;

            case R.id.action_free_docs:
                FreeDocGroupFragment freeDocGroupFragment = new FreeDocGroupFragment();
                Bundle args = new Bundle();
                // Passes the "jur.deposit" partition to FreeDocGroupFragment through its arguments
                // and sets its page name before opening it.
                args.putString("PARTITION_KEY", "jur.deposit");
                freeDocGroupFragment.setArguments(args);
                freeDocGroupFragment.setPageNameExtra("deposit-freedoc-page", null);

                innerClick(freeDocGroupFragment);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRefresh() {
        // requestList is emptied before the requests are resent; it is the same list setData
        // checks before it renders.
        requestList.clear();
        setRequest();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (deposits != null) {
            outState.putParcelableArrayList("json/deposit/getList", deposits);
        }
        // The type id is saved even when no list is. A restore with only the id still has deposits
        // null and therefore requests again.
        outState.putLong("json/deposit/getProductList", freeDocId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            deposits = savedInstanceState.getParcelableArrayList("json/deposit/getList");
            // -1 is the default when the key is missing, matching the field's starting value.
            freeDocId = savedInstanceState.getLong("json/deposit/getProductList", -1);
        }

        if (deposits == null) {
            setRequest();
        } else {
            setData();
        }
    }

    public void setData() {
        // Both listeners call this method. It does nothing while requestList still has entries, so
        // rendering is left to the call that finds the list empty.
        if (!requestList.isEmpty())
            return;

        // A new adapter is built on each call from the current deposits field.
        DepositsAdapter adapter = new DepositsAdapter(this, deposits);
        recyclerView.setAdapter(adapter);

        if (adapter.getItemCount() == 0) {
            viewState.setEmptyShow(R.string.no_deposits);
        } else {
            viewState.setContentShow();
        }

        // Toolbar actions change only while no progress view is visible; a null progress view
        // counts as not visible. For example, with freeDocId 12 the create action shows, and with
        // -1 it hides. The free-documents action is made visible whenever it exists.
        if (toolbar != null
                && viewState != null
                && (viewState.progress == null || viewState.progress.getVisibility() != View.VISIBLE)) {
            Menu menu = toolbar.getMenu();
            // findItem returns null for items removed by the menu clear in onCreateView, which is
            // why each lookup is checked.
            if (menu.findItem(R.id.action_create) != null)
                menu.findItem(R.id.action_create).setVisible(freeDocId > 0);
            if (menu.findItem(R.id.action_free_docs) != null)
                menu.findItem(R.id.action_free_docs).setVisible(true);
        }
    }

    public final void setRequest() {
        Request depositsRequest = new GetDepositsRequest();
        depositsRequest.listener = new DepositsRequestListener(this, swipeLayout);
        sendRequest(depositsRequest);

        // The type-id request is sent only when creating free documents is allowed. Without that
        // permission, freeDocId keeps its current value.
        if (BanksHelper.isCanCreateFreeDoc()) {
            Request productListRequest = new GetDepositsFreeDocIdRequest();
            productListRequest.listener = new DepositsFreeDocIdRequestListener(this, swipeLayout);
            sendRequest(productListRequest);
        }
    }

    // This screen shows no separate progress view.
    @Override
    public void addProgress() {
    }

    public static class DepositsFreeDocIdRequestListener extends InsteadOfContentRequestListener<DepositsFragment> {
        public DepositsFreeDocIdRequestListener(DepositsFragment fragment, SwipeRefreshLayout swipeLayout) {
            super(fragment, swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            if (fragment.getActivity() == null)
                return;

            ArrayList<FreeDocType> depositFreeDocList = bundle.getParcelableArrayList("json/deposit/getProductList");
            // Only the first type in the response is used. A null or empty list leaves freeDocId
            // unchanged, for example still -1 on first load.
            if (depositFreeDocList != null && depositFreeDocList.size() > 0) {
                FreeDocType type = depositFreeDocList.get(0);
                fragment.freeDocId = type.id;
            }

            // setData runs even when no type came back, so the deposit list still renders.
            fragment.setData();
        }
    }

    public static class DepositsRequestListener extends InsteadOfContentRequestListener<DepositsFragment> {
        public DepositsRequestListener(DepositsFragment fragment, SwipeRefreshLayout swipeLayout) {
            super(fragment, swipeLayout);
        }

        @Override
        public void setBundle(Bundle bundle) {
            if (fragment.getActivity() == null)
                return;

            // Replaces whatever list was held, including with null if the bundle lacks the key.
            fragment.deposits = bundle.getParcelableArrayList("json/deposit/getList");
            fragment.setData();
        }
    }
}
