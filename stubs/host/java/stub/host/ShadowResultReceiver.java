/*
 * The host's part under Robolectric, for the tests and the start only: a result sent to a
 * ResultReceiver made with a Handler is posted to that handler's looper, as Android does.
 * Robolectric's own shadow calls onReceiveResult on the sending thread instead (for the app, a
 * request worker thread), where a listener's Toast or view work fails. With this shadow and no
 * method of its own, ResultReceiver's real code runs.
 */
package stub.host;

import android.os.ResultReceiver;

import org.robolectric.annotation.Implements;

@Implements(ResultReceiver.class)
public class ShadowResultReceiver {
}
