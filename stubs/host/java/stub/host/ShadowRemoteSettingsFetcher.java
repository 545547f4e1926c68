/*
 * Stand-in for the session-tracking SDK's remote settings under Robolectric: the settings backend
 * can't be reached from this machine, so the fetch ends at once with no answer (the SDK keeps its
 * local settings, which the manifest turns off) and nothing leaves the machine.
 */
package stub.host;

import com.google.firebase.sessions.settings.RemoteSettingsFetcher;

import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RemoteSettingsFetcher.class)
public class ShadowRemoteSettingsFetcher {

    @Implementation
    protected Object doConfigFetch(Map<String, String> headers, Function2<?, ?, ?> onSuccess, Function2<?, ?, ?> onFailure, Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }
}
