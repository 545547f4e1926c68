/*
 * Extends the shared request manager with a singleton and two in-memory caches, one of account
 * lists per client and one holding a single list of account restrictions. checkCache fills or
 * patches these caches from result bundles keyed by method path. checkRequestInCache answers a
 * matching request from them with a bundle under the same key, or returns null on a miss.
 */
package ru.taltavia.faktura.jur.api.network;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.LruCache;


import java.util.ArrayList;

import ru.taltavia.faktura.jur.model.Account;
import ru.taltavia.faktura.jur.model.AccountList;
import ru.taltavia.faktura.jur.model.AccountRestriction;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.request.Request;

public class RequestManager extends ru.taltavia.faktura.network.impl.RequestManager {
    /**
     * Holds account lists for up to six client ids; adding a seventh evicts the least recently
     * used entry.
     */
    public LruCache<Long, AccountList> mAccountsCache = new LruCache<>(6);
    /**
     * Capacity one: only the most recent restrictions list is kept, always under key 0L.
     */
    public LruCache<Long, ArrayList<AccountRestriction>> restrictionsCache = new LruCache<>(1);

    /**
     * Lazily creates the instance in the inherited sInstance field; synchronized so that
     * concurrent first calls create only one object.
     */
    public static synchronized RequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestManager();
        }
        return (RequestManager) sInstance;
    }

    public final void execute(Request request) {
        execute(request, FakturaApp.getContext());
    }
    /**
     * Runs the request only while a session id exists and has not expired; otherwise the request
     * is silently skipped.
     */
    public final void executeInSession(Request request) {
        if(!AbstractSession.expired() && AbstractSession.getSessionId() != null) {
            execute(request, FakturaApp.getContext());
        }
    }

    /*** CACHE ***/
    @Override
    public void checkCache(Bundle bundle) {
        if (bundle.containsKey("json/getAccounts")) {
            // Bundle.getLong returns 0 when the key is absent, so 0 is read as no client and
            // nothing is cached.
            final long clientId = bundle.getLong("clientId");
            if(clientId == 0) return;
            AccountList accountList = bundle.getParcelable("json/getAccounts");
            if(accountList != null) {
                mAccountsCache.put(clientId, accountList);
            }
        } else if (bundle.containsKey("json/getAccount")) {
            long clientId = bundle.getLong("clientId");
            if (clientId == 0) return;
            // A single refreshed account is merged into its client's cached list instead of
            // replacing the list; if that client has no cached list, nothing happens.
            AccountList accountList = mAccountsCache.get(clientId);
            if (accountList != null) {
                ArrayList<Account> accounts = accountList.accounts;
                final Account account = bundle.getParcelable("json/getAccount");
                // indexOf relies on Account.equals; an account not already in the list is not
                // appended.
                int index = accounts.indexOf(account);
                if(index >= 0) {
                    accounts.set(index, account);
                }
            }
        } else if (bundle.containsKey("json/getAccountRestrictions")) {
            ArrayList<AccountRestriction> restrictions = bundle.getParcelableArrayList("json/getAccountRestrictions");
            if(restrictions != null) {
                restrictionsCache.put(0L, restrictions);
            }
        }
    }

    @Override
    public Bundle checkRequestInCache(Request request) {
        // Account lists are served only when the request carries a non-empty clientId, which is
        // parsed into the same long key used when caching.
        String clientId = request.getParameterValue("clientId");
        //json/getAccounts
        if(!TextUtils.isEmpty(clientId)) {
            // Only "json/getAccounts" URLs match, which is the form the cached list is
            // stored under.
            if (request.url.contains("json/getAccounts")) {
                AccountList accountList = mAccountsCache.get(Long.valueOf(clientId));
                if (accountList != null) {
                    Bundle accountsBundle = new Bundle();
                    accountsBundle.putParcelable("json/getAccounts", accountList);
                    return accountsBundle;
                }
            }
        }
        //json/getAccountRestrictions
        if(request.url.contains("json/getAccountRestrictions")) {
            // simple constant to not use with clientId
            ArrayList<AccountRestriction> restrictions = restrictionsCache.get(0L);
            if(restrictions != null) {
                Bundle result = new Bundle();
                result.putParcelableArrayList("json/getAccountRestrictions", restrictions);
                return result;
            }
        }
        return null;
    }
}
