/*
 * Receives the result of the corporate card block/unblock reasons request and posts it to the view
 * model's blockReasonsLiveData as a success resource, with the list size as its quantity.
 */
package ru.taltavia.faktura.jur.model.viewmodel;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import ru.taltavia.faktura.jur.api.network.Resource;
import ru.taltavia.faktura.jur.api.network.listener.ViewModelRequestListener;
import ru.taltavia.faktura.jur.model.CorpCardReason;
import ru.taltavia.faktura.network.request.Request;

public class CorpCardBlockUnblockReasonsViewModelRequestListener extends ViewModelRequestListener<List<CorpCardReason>> {

    public final CorpCardBlockUnblockReasonsViewModel viewModel;

    public CorpCardBlockUnblockReasonsViewModelRequestListener(CorpCardBlockUnblockReasonsViewModel viewModel,
                                       MutableLiveData<Resource<List<CorpCardReason>>> live) {
        super(live);
        this.viewModel = viewModel;
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        // The reasons list is read from the result bundle under the request's key, and it may be
        // absent.
        List<CorpCardReason> responseList = resultData.getParcelableArrayList(
                "json/card/blockUnblockStateMap");

        // An absent list gives quantity 0 instead of a NullPointerException, and the null list
        // itself is still posted.
        int quantity = responseList == null ? 0 : responseList.size();
        // postValue works from any thread, and observers receive the value on the main thread.
        viewModel.blockReasonsLiveData.postValue(Resource.successResource(responseList, quantity));
    }

    @Override
    public int getType() {
        return 0;
    }
}
