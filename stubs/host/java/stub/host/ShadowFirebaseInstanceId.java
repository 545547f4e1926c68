/*
 * Stand-in for the push service's registration under Robolectric, for the tests and the start
 * only: Google's messaging backend can't be reached from this machine, so this device gets its
 * registration here, one instance id and one token that stay for the life of the process. With
 * the service set unavailable the registration fails as it does on a device without it.
 */
package stub.host;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    public static volatile boolean serviceAvailable = true;

    private static final String ID = UUID.randomUUID().toString().replace("-", "").substring(0, 22);
    private static final String TOKEN = ID + ":" + UUID.randomUUID();

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        if (!serviceAvailable) return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return ID;
            }

            @Override
            public String getToken() {
                return TOKEN;
            }
        });
    }
}
