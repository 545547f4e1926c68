/*
 * Loads currency rates for the given banks and turns the parsed values into display-ready hints.
 * The constructor appends one "bic" parameter per bank and fixes the currency to "rub". parse maps
 * the processed response to CurrencyRates and copies isCb onto it. It then strips null entries
 * from the rates and from each rate's values. When isCb is false, it builds a hint string for each
 * value from its cash or cashless flag and its optional lower and upper bounds. isCb is carried
 * through the Parcel as a single byte.
 */
package ru.taltavia.faktura.jur.api.network.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.List;

import org.json.JSONException;

import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.model.Bank;
import ru.taltavia.faktura.jur.model.CourseValue;
import ru.taltavia.faktura.jur.model.CurrencyRate;
import ru.taltavia.faktura.jur.model.CurrencyRates;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;

public class GetRatesRequest extends Request {

    public static final Parcelable.Creator<GetRatesRequest> CREATOR = new Parcelable.Creator<GetRatesRequest>() {
        public GetRatesRequest createFromParcel(Parcel source) {
            return new GetRatesRequest(source);
        }

        public GetRatesRequest[] newArray(int size) {
            return new GetRatesRequest[size];
        }
    };

    /**
     * When true, parse drops every rate's values list instead of building hints. The constructor
     * sets it to false, and it can differ only after being restored from a Parcel or assigned
     * directly.
     */
    public boolean isCb;

    public GetRatesRequest(List<Bank> banks) {
        super("json/getRates", NetworkConnection.Method.POST);
        isCb = false;

        // An empty bank list sends only the currency parameter. Each bank adds its own "bic"
        // entry, so duplicates are sent twice.
        for (Bank bank : banks) {
            appendParameter("bic", bank.bic);
        }
        appendParameter("currency", "rub");
    }

    @Override
    public Bundle parse(String result) throws JSONException, CustomRequestException {
        JsonElement root = ErrorHandler.processErrors(result);
        Bundle bundle = new Bundle();

        Gson gson = new Gson();
        CurrencyRates currencyRates = gson.fromJson(root, CurrencyRates.class);
        // The flag is copied onto the result so that consumers of the Bundle can see which mode
        // produced it.
        currencyRates.isCb = isCb;

        // A null or empty rates list skips all post-processing and is stored unchanged.
        if (currencyRates.rates != null && !currencyRates.rates.isEmpty()) {
            while(currencyRates.rates.remove(null));
            for (CurrencyRate rate : currencyRates.rates) {
                if (isCb) {
                    // In this mode the values list is discarded entirely and no hints are built.
                    rate.values = null;
                } else if (rate.values != null && !rate.values.isEmpty()) {
                    while(rate.values.remove(null));
                    for (CourseValue value : rate.values) {
                        StringBuilder sb = new StringBuilder();
                        // Resource strings are looked up at parse time, so the hint follows the
                        // app's current locale.
                        Context context = FakturaApp.getContext();
                        sb.append(context.getString(value.cashless ?
                                R.string.non_cash : R.string.cash));
                        // Bounds that are null, zero or negative add nothing. For example, a
                        // cashless value with loBoundValue 1000 and no hiBoundValue gives the
                        // non-cash label, then the "over" text, the formatted 1000 and the
                        // currency code, separated by spaces.
                        if (value.loBoundValue != null && value.loBoundValue > 0) {
                            sb.append(" ")
                                    .append(context.getString(R.string.over))
                                    .append(" ")
                                    .append(NumberUtils.formatSum(value.loBoundValue))
                                    .append(" ")
                                    .append(value.currency);
                        }
                        if (value.hiBoundValue != null && value.hiBoundValue > 0) {
                            sb.append(" ")
                                    .append(context.getString(R.string.up_to))
                                    .append(" ")
                                    .append(NumberUtils.formatSum(value.hiBoundValue))
                                    .append(" ")
                                    .append(value.currency);
                        }
                        // The hint is written into the parsed model object itself, so the returned
                        // CurrencyRates already carries display text.
                        value.hint = sb.toString();
                    }
                }
            }
        }

        bundle.putParcelable("json/getRates", currencyRates);

        return bundle;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The Parcel constructor reads the same byte and treats only 1 as true.
        dest.writeByte((byte) (isCb ? 1 : 0));
    }

    public GetRatesRequest(Parcel in) {
        super(in);
        isCb = in.readByte() == 1;
    }
}
