/*
 * Stand-in for the analytics service's client under Robolectric, for the tests only: the app
 * activates it only with a key (none here, so no data leaves the machine), yet reports events to
 * it unconditionally; the unactivated library would throw, so the reports are dropped here.
 */
package stub.host;

import com.yandex.metrica.YandexMetrica;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(YandexMetrica.class)
public class ShadowYandexMetrica {

    @Implementation
    protected static void reportEvent(String event) {
    }

    @Implementation
    protected static void reportEvent(String event, Map<String, Object> params) {
    }

    @Implementation
    protected static void reportError(String message, Throwable error) {
    }
}
