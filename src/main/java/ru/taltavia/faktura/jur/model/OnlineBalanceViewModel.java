/*
 * Keeps one LiveData per account persistentId holding a formatted online balance text; it loads
 * the value on first request and reuses it afterward. load resets the value to null and sends
 * GetOnlineBalance through RequestManager in the current session. It then posts either the sum
 * formatted in the account's currency, or a no-balance message when the response has no balance or
 * fails.
 */
package ru.taltavia.faktura.jur.model;

import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ru.taltavia.faktura.jur.api.network.RequestManager;
import ru.taltavia.faktura.jur.api.network.listener.NotVisibleRequestListener;
import ru.taltavia.faktura.jur.api.network.request.GetOnlineBalance;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.network.request.Request;

/**
 * Загружает и хранит онлайн-остатки по счетам.
 */
public class OnlineBalanceViewModel extends androidx.lifecycle.ViewModel {

    /**
     * Keyed by persistentId. This class only adds entries, so an account keeps the same LiveData
     * across reloads and its observers stay attached.
     */
    public ArrayMap<Long, MutableLiveData<String>> accountData = new ArrayMap<>();

    public LiveData<String> getBalance(Account account) {
        // A cached entry is returned without a new request; only an account seen for the first
        // time triggers load.
        if (accountData.containsKey(account.persistentId)) {
            return accountData.get(account.persistentId);
        }
        return load(account);
    }

    public MutableLiveData<String> load(Account account) {
        // A reload reuses the existing LiveData so current observers see the new value; a new one
        // is stored only when the account has none.
        MutableLiveData<String> liveData = accountData.getOrDefault(account.persistentId, new MutableLiveData<>());
        if (!accountData.containsKey(account.persistentId)) {
            accountData.put(account.persistentId, liveData);
        }
        // setValue must run on the main thread, unlike postValue used in the callback. Observers
        // see null until the response arrives.
        liveData.setValue(null);
        RequestManager requestManager = RequestManager.getInstance();
        Request request = new GetOnlineBalance(account.persistentId);
        request.listener = new NotVisibleRequestListener() {
            @Override
            public void setBundle(Bundle bundle) {
                String balance = bundle.getString("json/card/onlineBalance", null);
                if (balance == null || balance.isEmpty()) {
                    String message = FakturaApp.getContext().getString(R.string.corp_cards_no_balance);
                    liveData.postValue(message);
                    return;
                }
                liveData.postValue(NumberUtils.formatSumCur(balance, account.getCurrencyCode()));
            }

            @Override
            public void onError(Request request) {
                // An error is handled like an empty response: Bundle.EMPTY has no balance key, so
                // the no-balance message is posted.
                setBundle(Bundle.EMPTY);
            }
        };
        requestManager.executeInSession(request);
        return liveData;
    }
}
