/*
 * Stand-in for the installations service's backend under Robolectric: it can't be reached from this
 * machine, so registering the locally made installation id fails at once as the service being
 * unavailable (what the device meets offline), and nothing leaves the machine.
 */
package stub.host;

import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.FirebaseInstallationsException;
import com.google.firebase.installations.local.PersistedInstallationEntry;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FirebaseInstallations.class)
public class ShadowFirebaseInstallations {

    @Implementation
    protected PersistedInstallationEntry registerFidWithServer(PersistedInstallationEntry entry) throws FirebaseInstallationsException {
        throw new FirebaseInstallationsException("no installations backend on this machine", FirebaseInstallationsException.Status.UNAVAILABLE);
    }
}
