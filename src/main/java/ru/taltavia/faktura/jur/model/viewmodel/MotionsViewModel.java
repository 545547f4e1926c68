/*
 * Loads account operations page by page and publishes the accumulated list together with running
 * turnover totals. loadMotions first marks motionsLiveData as loading, then sends
 * GetMotionsRequest in the session. The listener appends each page to motions and merges that
 * page's totals into turnoverTotals. motionsLiveData, motions and turnoverTotals are not created
 * here and must be assigned before the first call.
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
import ru.taltavia.faktura.jur.api.network.request.GetMotionsRequest;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.model.MotionsList;
import ru.taltavia.faktura.jur.model.TurnoverTotalsList;
import ru.taltavia.faktura.network.request.Request;

public class MotionsViewModel extends ViewModel {

    public String type;
    public long accountId;
    /**
     * Only ever appended to by the listener, so it must be cleared before loading again from the
     * first page.
     */
    public List<Motion> motions;
    public TurnoverTotalsList turnoverTotals;
    public int count;
    public Filter filter;

    public MutableLiveData<Resource<MotionsList>> motionsLiveData;

    /**
     * Загрузка списка операций
     * @param accountId        ID счета
     * @param type             тип операций
     * @param filter filter {@link Filter}
     * @param limit            limit
     * @param motionId         ID последней загруженной операции подмножества
     * @param lastItem         последняя отображаемая операция
     */
    public final void loadMotions(long accountId, String type, Filter filter,
                                  Integer limit, Long motionId, Motion lastItem) {
        // setValue is synchronous and must run on the main thread; observers see the loading state
        // before the request goes out.
        motionsLiveData.setValue(Resource.loadingResource());

        Request request = new GetMotionsRequest(accountId, type, filter, limit, motionId, lastItem);
        request.listener = new ViewModelRequestListener<MotionsList>(motionsLiveData) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                MotionsList responseList = resultData.getParcelable("json/getMotions");

                if (responseList != null) {
                    turnoverTotals.addTotals(responseList.turnoverTotals);
                    List<Motion> motionsPart = responseList.motions;
                    if (motionsPart != null) {
                        motions.addAll(motionsPart);
                    }
                }

                // Built on every finish, even when the response is null, so observers always get
                // everything loaded so far. The totals are copied into a new list from the map's
                // values.
                MotionsList accumulatedList = new MotionsList(
                        motions, new ArrayList<>(turnoverTotals.totals.values()));

                // Counts only this page, not the accumulated list. Example: a first page of 20 and
                // then a page of 5 posts 25 motions with quantity 5; a missing page gives 0.
                int quantity = responseList != null && responseList.motions != null
                        ? responseList.motions.size() : 0;

                motionsLiveData.postValue(Resource.successResource(accumulatedList, quantity));
            }
        };
        RequestManager.getInstance().executeInSession(request);
    }
}
