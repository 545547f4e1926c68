/*
 * Loads the state history of one card request as soon as the model is constructed and publishes it
 * through statesLiveData. The constructor creates the LiveData first, then sends GetStatesRequest
 * with cardRequestId set to statementId. The listener posts the list read from the result bundle.
 * There is no reload method, so a different history needs a new instance.
 */
package ru.taltavia.faktura.jur.model.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.listener.ViewModelRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetStatesRequest;
import ru.taltavia.faktura.jur.model.State;
import ru.taltavia.faktura.network.request.Request;

public class StateHistoryViewModel extends ViewModel {

    public long statementId;

    public MutableLiveData<Resource<ArrayList<State>>> statesLiveData;

    public StateHistoryViewModel(long statementId) {
        this.statementId = statementId;
        statesLiveData = new MutableLiveData<>();
        Request request = new GetStatesRequest("json/card/requestStates");
        request.appendParameter("cardRequestId", this.statementId);
        request.listener = new ViewModelRequestListener<ArrayList<State>>(statesLiveData) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // If this key is absent the list is null, and it is still posted as a success with
                // quantity 0.
                ArrayList<State> responseList = resultData.getParcelableArrayList(
                        "json/getPaymentHistory");

                statesLiveData.postValue(Resource.successResource(responseList, 0));

            }
        };
        // Sent with execute rather than executeInSession, which the motions and payments models
        // use.
        RequestManager.getInstance().execute(request);
    }
}
