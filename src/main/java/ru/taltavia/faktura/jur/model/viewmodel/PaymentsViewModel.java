/*
 * Loads payments page by page and publishes the growing payments list. loadPayments marks
 * paymentsLiveData as loading and sends GetPaymentsRequest in the session. The listener appends
 * each page to payments and then posts that same list. paymentsLiveData and payments are not
 * created here and must be assigned before the first call.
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
import ru.taltavia.faktura.jur.api.network.request.GetPaymentsRequest;
import ru.taltavia.faktura.jur.model.EventType;
import ru.taltavia.faktura.jur.model.Filter;
import ru.taltavia.faktura.jur.model.Payment;
import ru.taltavia.faktura.jur.model.PaymentsList;
import ru.taltavia.faktura.network.request.Request;

@SuppressWarnings("WeakerAccess")
public class PaymentsViewModel extends ViewModel {

    /**
     * Only grows, so reset it before reloading from the first page.
     */
    public ArrayList<Payment> payments;
    public int count;
    public String stateGroup;
    public EventType eventType;
    public Filter filter;

    public MutableLiveData<Resource<List<Payment>>> paymentsLiveData;

    public final void loadPayments(Integer limit, String stateGroup, Long paymentId, Filter filter, EventType eventType) {
        paymentsLiveData.setValue(Resource.loadingResource());

        Request request = new GetPaymentsRequest(limit, stateGroup, paymentId, filter);
        // eventType is not passed to the request itself. Only PAYMENT_RETURNED adds
        // isViewed=false; any other value, including null, sends the parameters unchanged.
        if (EventType.PAYMENT_RETURNED == eventType) {
            request.appendParameter("isViewed", false);
        }
        request.listener = new ViewModelRequestListener<List<Payment>>(paymentsLiveData) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                PaymentsList responseList = resultData.getParcelable("json/getPayments");

                if (responseList != null) {
                    ArrayList<Payment> paymentsPart = responseList.payments;
                    if (paymentsPart != null) {
                        payments.addAll(paymentsPart);
                    }
                }

                int quantity = responseList != null && responseList.payments != null
                        ? responseList.payments.size() : 0;

                // Posts the accumulated list itself, while quantity is the size of this page only.
                // Example: 30 held plus a page of 10 posts 40 items with quantity 10; an empty or
                // missing page posts quantity 0.
                paymentsLiveData.postValue(Resource.successResource(payments, quantity));
            }
        };
        RequestManager.getInstance().executeInSession(request);
    }
}
