/*
 * Starts requests through RequestService, merges duplicate requests onto one in-flight receiver
 * and delivers results to listeners on the main thread. execute registers a RequestReceiver for
 * each request in mRequestReceiverMap, then either answers from the cache or starts the service.
 * The service reports back through that receiver, which caches finished results, removes the
 * request from the map and routes each bundle through processData to the matching listener
 * callback. Listeners are held through soft references, so a listener that has been collected
 * receives nothing.
 */
package ru.taltavia.faktura.network.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import androidx.collection.LruCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.ResourcesException;
import ru.taltavia.faktura.network.listener.RequestListener;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.network.service.RequestService;
import ru.taltavia.faktura.rangepicker.LogUtils;

public class RequestManager {
    public static RequestManager sInstance;


    /**
     * Keeps up to six result bundles keyed by request and evicts the least recently used.
     * Request's equals and hashCode decide what counts as the same request, both here and in the
     * receiver map.
     */
    public final LruCache<Request, Bundle> mMemoryCache;
    /**
     * Requests currently in flight; each entry lives from execute until the first non-progress
     * result arrives.
     */
    public final HashMap<Request, RequestReceiver> mRequestReceiverMap;

    public RequestManager() {
        // RESPONSE CACHE
        mMemoryCache = new LruCache<>(6);
        mRequestReceiverMap = new HashMap<>();
    }
    /**
     * A request already in the map only gains the new listener, so the service runs once for both
     * callers. Otherwise the receiver is put in the map before addRequestListener is called,
     * because that method looks the receiver up there.
     */
    public void execute(Request request, final Context c) {
        RequestListener listener = request.listener;

        // check if request is already in progress
        if (mRequestReceiverMap.containsKey(request)) {
            LogUtils.d("RequestManager", "This request is already in progress. Adding the new listener to it.");
            addRequestListener(listener, request);
        } else {
            LogUtils.d("RequestManager", "Creating a new request and adding the listener to it.");
            RequestReceiver receiver = new RequestReceiver(request);
            mRequestReceiverMap.put(request, receiver);
            addRequestListener(listener, request);
            if (request.isCacheDataEnabled) {
                Bundle savedData = checkRequestInCache(request);
                if (savedData != null) {
                    // A cached bundle is delivered synchronously with result code 0. This also
                    // removes the request from the map and stores the bundle in the cache again,
                    // and the service is not started.
                    receiver.onReceiveResult(0, savedData);
                    return;
                }
            }
            // start request
            final Intent service = new Intent(c, RequestService.class);
            // The receiver travels inside the intent so that the service can send progress and
            // results back to it.
            service.putExtra("com.ftc.faktura.extra.receiver", receiver);
            service.putExtra("com.ftc.faktura.extra.request", request);
            c.startService(service);
            AbstractSession.updateSessionTimeout();
        }
    }

    public final class RequestReceiver extends ResultReceiver {
        public final Request mRequest;
        public final Set<ListenerHolder> mListenerHolderSet;

        /**
         * Results are posted to a main-looper handler, so onReceiveResult and every listener
         * callback run on the main thread. Any bundle cached for this request is evicted.
         */
        public RequestReceiver(Request request) {
            super(new Handler(Looper.getMainLooper()));
            mRequest = request;
            mListenerHolderSet = Collections.synchronizedSet(new HashSet<ListenerHolder>());
            mMemoryCache.remove(request);
        }

        @Override
        public void onReceiveResult(int resultCode, Bundle result) {
            // 4 is a progress update
            boolean isInProgress = resultCode == 4;

            // Если запрос выполнился (или хотя бы с ошибкой) то необходимо добавить его в кеш
            if (!isInProgress) {
                // A finished result may carry an updated request under this key. Its properties
                // masked with 0x1111 are added as actions, and its parameters are copied into the
                // original request before caching.
                final Request newRequest = result.getParcelable("new_request_tag");
                mRequestReceiverMap.remove(this.mRequest);
                if (newRequest != null) {
                    mRequest.addActions(newRequest.properties & 0x1111);
                    mRequest.setParametersFromNewRequest(newRequest);
                }
                // Error results are cached too, because every non-progress bundle is stored here.
                mMemoryCache.put(mRequest, result);
            }
            // Iterating a synchronized set requires holding its lock, which also makes
            // addRequestListener wait while results are handed out.
            synchronized (mListenerHolderSet) {
                for (ListenerHolder holder : mListenerHolderSet) {
                    RequestListener listener = holder.mListenerRef.get();
                    boolean removeFromHashMap = !isInProgress;
                    Request request = mRequest;
                    if (removeFromHashMap) {
                        mRequestReceiverMap.remove(request);
                    }

                    // A listener whose soft reference has been cleared reaches processData as null
                    // and is skipped there.
                    processData(listener, request, result);
                }
            }
        }
    }

    /**
     * Maps the bundle's receiver type to a callback: 4 is progress, 1 and 2 are connection errors
     * that set returnWithError, 3 is a custom error, and anything else is a finished result. A
     * missing type reads as 0. Example: type 5 without an error gives "No data returned", while
     * type 5 with an error falls through to onRequestFinished.
     */
    public final void processData(final RequestListener listener, Request request, Bundle resultData) {
        if (request == null) return;

        if (listener == null) {
            LogUtils.w("RequestManager", "listener == null, request =" + request.url);
            return;
        }
        if (resultData != null) {
            int type = resultData.getInt("com.ftc.faktura.extra.receiver.type");
            Exception e = (Exception) resultData.getSerializable("com.ftc.faktura.extra.error");
            if (!(type == 0 || type == 4 || e != null)) {
                listener.onRequestConnectionError(request, "No data returned");
                return;
            } else {
                switch (type) {
                    // progress update
                    case 4:
                        listener.onProgress(resultData.getDouble("com.ftc.faktura.extra.progress.bytes"));
                        break;
                    case 1:
                        request.returnWithError = true;
                        listener.onRequestConnectionError(request, getMessage(e, listener));
                        break;
                    case 3:
                        listener.onRequestCustomError(request, (CustomRequestException) e);
                        break;
                    case 2:
                        request.returnWithError = true;
                        listener.onRequestConnectionError(request, getMessage(e, listener) );
                        break;
                    default:
                        checkCache(resultData);
                        listener.onRequestFinished(request, resultData);
                        break;
                }
            }
        } else {
            listener.onRequestConnectionError(request, "No data returned");
        }
    }

    public final String getMessage(Exception e, RequestListener listener) {
        if (e instanceof ResourcesException) {
            // Resource-backed exceptions need the listener's context to resolve their message
            // text.
            return ((ResourcesException) e).getMessage(listener.getContext());
        } else {
            return e.getMessage();
        }
    }

    // Expected to be overridden
    public void checkCache(Bundle resultData) {
        throw null;
    }

    // Expected to be overridden
    public Bundle checkRequestInCache(Request request) {
        throw null;
    }

    /**
     * A null listener is ignored, and a request missing from the map only logs a warning.
     * Listeners therefore attach only between registration in execute and the final result.
     */
    public final void addRequestListener(RequestListener listener, Request request) {
        if (listener == null) return;
        RequestReceiver rr = mRequestReceiverMap.get(request);
        if (rr == null) {
            LogUtils.w("RequestManager", "You tried to add a listener to a non-existing request.");
        } else {
            ListenerHolder holder = new ListenerHolder(listener);
            synchronized (rr.mListenerHolderSet) {
                rr.mListenerHolderSet.add(holder);
            }
        }
    }

    public final class ListenerHolder {
        public final Reference<RequestListener> mListenerRef;
        /**
         * Equality compares only this value, so adding the same listener twice keeps a single
         * holder; a listener hash of 10 gives 41 for both.
         */
        public final int mHashCode;

        public ListenerHolder(RequestListener listener) {
            mListenerRef = new SoftReference<>(listener);
            // The hash is captured now because the soft reference may be cleared later.
            mHashCode = 31 + listener.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof ListenerHolder && this.mHashCode == ((ListenerHolder) obj).mHashCode;
        }

        @Override
        public int hashCode() {
            return mHashCode;
        }
    }
}
