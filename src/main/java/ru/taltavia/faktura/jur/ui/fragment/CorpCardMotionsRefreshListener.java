/*
 * Pull-to-refresh handler that switches the motions view state to refreshing and sends a card
 * motions request built from the model's current filter. The request goes out through the request
 * manager's session. It also reloads the online balance for the account. The motions response goes
 * to a listener bound to the same view model, so motions and balance load independently.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import androidx.lifecycle.MutableLiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.request.GetCardMotionsRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardMotionsViewModel;
import ru.taltavia.faktura.jur.model.CorpCardMotionsViewModelRequestListener;
import ru.taltavia.faktura.jur.model.OnlineBalanceViewModel;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.network.request.Request;

/**
 * Reloads the card motions and the online balance on pull-to-refresh.
 */
public final class CorpCardMotionsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    public final CorpCardMotionsViewModel model;

    public final OnlineBalanceViewModel balanceModel;

    public final Account account;


    public CorpCardMotionsRefreshListener(CorpCardMotionsViewModel model, OnlineBalanceViewModel balanceModel,
        Account account) {
        this.model = model;
        this.balanceModel = balanceModel;
        this.account = account;
    }

    @Override
    public final void onRefresh() {
        MutableLiveData<ViewState.ViewStateInfo> viewState = this.model.viewState;
        // The view state must already hold a value; a null value would throw on the field reads
        // just below.
        ViewState.ViewStateInfo value = viewState.getValue();
        // Keep the current state but switch to refreshing
        viewState.setValue(new ViewState.ViewStateInfo(value.showContent, false, value.showRepeat, true,
            value.emptyText, value.emptyTextId));
        RequestManager instance = RequestManager.getInstance();
        // The request uses model.filter directly rather than going through load(), so the filter
        // currently held is the one refreshed.
        Request request = new GetCardMotionsRequest(this.model.filter);
        // The listener is attached before executeInSession so the response is delivered to the
        // view model.
        request.listener = new CorpCardMotionsViewModelRequestListener(this.model);
        instance.executeInSession(request);
        this.balanceModel.load(this.account);
    }
}
