/*
 * Takes a parcelled Request from an Intent, runs it through syncCall and reports the outcome to
 * the sender's ResultReceiver as a result code plus a Bundle. syncCall lets requests with action
 * bits preprocess first and falls back to a network call. Failures are mapped to codes by
 * exception type.
 */
package ru.taltavia.faktura.network.service;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import ru.taltavia.faktura.jur.razvitiestolica.R;

import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.rangepicker.LogUtils;

public final class RequestService extends MultiThreadedIntentService implements NetworkConnection.Handler {
    public static final String LOG_TAG = RequestService.class.getSimpleName();

    /**
     * Runs the request from the intent and reports through its receiver: 0 success, 1 connection
     * error, 2 data error, 3 server error. A preprocessed request goes back as "new_request_tag",
     * so the manager sees the parameters that preprocess added.
     */
    @Override
    public void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.ftc.faktura.extra.receiver");
        Request request = intent.getParcelableExtra("com.ftc.faktura.extra.request");
        // A missing request ends here, and no result is sent to the receiver.
        if (request == null) {
            return;
        }
        // Action bits use the low mask 0x1111, which does not overlap the content-type mask
        // 0x1111_0000; only requests with these bits are echoed back.
        Request newRequest = (request.properties & 0x1111) != 0 ? request : null;
        try {
            sendSuccess(receiver, syncCall(request), newRequest);
        } catch (ConnectionException e) {
            sendFailure(receiver, e, newRequest, 1);
        } catch (DataException e) {
            sendFailure(receiver, e, newRequest, 2);
        } catch (CustomRequestException e) {
            sendFailure(receiver, e, newRequest, 3);
        } catch (RuntimeException e) {
            // e.g. a body Gson cannot map: reported as a data error instead of killing the process
            LogUtils.e(LOG_TAG, "parse failed", e);
            // Wrapped so that in this case too the receiver gets a DataException with code 2.
            sendFailure(receiver, new DataException(R.string.error_data, e), newRequest, 2);
        }
    }

    public static Bundle syncCall(final Request request)
            throws ConnectionException, DataException, CustomRequestException {
        // action bits request preprocessing before the network call
        if ((request.properties & 0x1111) != 0) {
            Bundle result = request.preprocess();
            if (result != null) {
                return result;
            }
        }
        return new NetworkConnection(null, null, request).execute();
    }

    public Bundle sendFailure(ResultReceiver rec, Exception ex, Request newRequest, int type) {
        Bundle resultData = new Bundle();
        resultData.putInt("com.ftc.faktura.extra.receiver.type", type);
        // Every Throwable is Serializable, so any caught exception fits here; a null newRequest is
        // stored as null.
        resultData.putSerializable("com.ftc.faktura.extra.error", ex);
        resultData.putParcelable("new_request_tag", newRequest);
        return sendResult(rec, resultData, type);
    }

    public final Bundle sendResult(ResultReceiver rec, Bundle resultData, int resCode) {
        LogUtils.d(LOG_TAG, "sendResult : " + (resCode == 0 ? "Success" : "Failure"));
        // With no receiver nothing is sent, and the bundle is returned as given, possibly null;
        // otherwise null is replaced by an empty Bundle before sending.
        if (rec != null) {
            if (resultData == null) {
                resultData = new Bundle();
            }
            rec.send(resCode, resultData);
        }
        return resultData;
    }

    public Bundle sendSuccess(ResultReceiver rec, Bundle resultData, Request newRequest) {
        // Only requests with action bits are attached, under the same key used on failure.
        if (newRequest != null) {
            if (resultData == null) {
                resultData = new Bundle();
            }
            resultData.putParcelable("new_request_tag", newRequest);
        }
        return sendResult(rec, resultData, 0);
    }
}
