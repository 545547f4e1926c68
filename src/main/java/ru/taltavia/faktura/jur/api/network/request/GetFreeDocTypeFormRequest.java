package ru.taltavia.faktura.jur.api.network.request;

import android.os.Parcel;
import android.os.Parcelable;

import ru.taltavia.faktura.jur.datamanager.BanksHelper;

/**
 * Form of a free document: a new one of a type, or an existing one to edit or copy (by
 * path). The form comes back under "json/paymentForm/" like a payment form.
 */
public class GetFreeDocTypeFormRequest extends PaymentFormRequest {

    public GetFreeDocTypeFormRequest(String url) {
        super(url);
        appendParameter("clientId", BanksHelper.getCurrentOrgId());
        appendParameter("bankId", BanksHelper.getCurrentBankId());
    }

    public GetFreeDocTypeFormRequest(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<GetFreeDocTypeFormRequest> CREATOR = new Parcelable.Creator<GetFreeDocTypeFormRequest>() {
        @Override
        public GetFreeDocTypeFormRequest createFromParcel(Parcel in) {
            return new GetFreeDocTypeFormRequest(in);
        }

        @Override
        public GetFreeDocTypeFormRequest[] newArray(int size) {
            return new GetFreeDocTypeFormRequest[size];
        }
    };
}
