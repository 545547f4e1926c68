/*
 * Loads corporate card statements for a fixed list of accounts and publishes them through
 * statementsLiveData. The constructor creates the LiveData before calling loadStatements, because
 * the listener is given that LiveData and posts into it once RequestManager reports that the
 * request finished. Each result replaces the previous value; nothing accumulates between loads.
 */
package ru.taltavia.faktura.jur.model.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.listener.ViewModelRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetCorpCardStatementsRequest;
import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.CorpCardStatement;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardStatementListViewModel extends ViewModel {

    public final List<Account> accounts;

    public MutableLiveData<Resource<List<CorpCardStatement>>> statementsLiveData;

    public CorpCardStatementListViewModel(List<Account> accounts) {
        this.accounts = accounts;
        // Must exist before loadStatements runs, since that method hands this object to the new
        // listener.
        statementsLiveData = new MutableLiveData<>();
        loadStatements();
    }

    /**
     * Being final, the call from the constructor cannot reach a subclass override on a half-built
     * object. Calling it again starts a fresh request with a new listener.
     */
    public final void loadStatements() {
        Request request = new GetCorpCardStatementsRequest(accounts);
        request.listener = new CorpCardStatementsRequestListener(statementsLiveData);
        RequestManager.getInstance().execute(request);
    }

    public class CorpCardStatementsRequestListener extends ViewModelRequestListener<List<CorpCardStatement>> {

        public CorpCardStatementsRequestListener(MutableLiveData<Resource<List<CorpCardStatement>>> liveData) {
            super(liveData);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // Statements come from the result bundle under this key. If the key is absent the list
            // is null, and a success resource holding null is still posted.
            ArrayList<CorpCardStatement> responseList = resultData.getParcelableArrayList(
                    "json/card/requests");

            // Posts to the outer field, not to the LiveData passed to the constructor; these are
            // the same object only while the field is not reassigned. Quantity is always 0 here.
            statementsLiveData.postValue(Resource.successResource(responseList, 0));
        }
    }

}
