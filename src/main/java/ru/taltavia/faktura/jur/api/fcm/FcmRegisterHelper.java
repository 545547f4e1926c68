/*
 * Fetches the Firebase instance ID token and returns it as the push registration id. Tasks.await
 * blocks the calling thread until the task ends and must not be called on the main thread. A
 * failed or interrupted task, or a null result, becomes a ConnectionException carrying the
 * get_registration_id_error message.
 */
package ru.taltavia.faktura.jur.api.fcm;

import android.util.Log;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.concurrent.ExecutionException;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.exception.ConnectionException;
import ru.taltavia.faktura.rangepicker.LogUtils;

public class FcmRegisterHelper {
    private static final String TAG = "FcmRegisterHelper";

    public static String register()
            throws ConnectionException {
        final InstanceIdResult token;
        try {
            // Blocks until Firebase finishes the getInstanceId task, with no timeout.
            token = Tasks.await(
                    FirebaseInstanceId.getInstance(FirebaseApp.getInstance()).getInstanceId());
        } catch (ExecutionException | InterruptedException e) {
            final String message = "Error :" + e.getMessage();
            if (LogUtils.canLog(Log.ERROR)) {
                Log.e(TAG, message);
            }
            throw new ConnectionException(R.string.get_registration_id_error, e);
        }
        // A completed task with no result is reported with the same error as a failed one.
        if (token == null) {
            throw new ConnectionException(R.string.get_registration_id_error, null);
        }
        final String result = token.getToken();
        LogUtils.d(TAG, "Device registered, registration ID=" + result);
        return result;
    }
}
