/*
 * Stand-in for the crash-reporting service's client under Robolectric, for the tests and the start
 * only: here no FirebaseApp exists (no Google project is configured), yet the app reports errors to
 * the client unconditionally, which would throw; the reports are dropped here and nothing leaves
 * the machine.
 */
package stub.host;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FirebaseCrashlytics.class)
public class ShadowFirebaseCrashlytics {

    @Implementation
    protected static FirebaseCrashlytics getInstance() {
        return ReflectionHelpers.callConstructor(FirebaseCrashlytics.class, ClassParameter.from(CrashlyticsCore.class, null));
    }

    @Implementation
    protected void recordException(Throwable throwable) {
    }

    @Implementation
    protected void setCustomKey(String key, String value) {
    }

    @Implementation
    protected void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}
