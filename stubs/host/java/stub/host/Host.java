/*
 * The host's part that Android would play for the app under Robolectric, for the tests and the
 * start only: the bank server stand-in on this machine, the device key store stand-in, and the
 * running of started services, which Robolectric records but does not run.
 */
package stub.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;

import ru.taltavia.faktura.network.service.RequestService;
import stub.bank.BankServer;

public final class Host {

    /** The port of the app's serviceUrl setting. */
    public static final int PORT = Integer.getInteger("bank.port", 8189);

    private static BankServer server;
    private static ServiceController<RequestService> service;
    private static Application serviceApp;
    private static int startId;

    private Host() {
    }

    /**
     * Before the app starts: the server with a fresh bank from its seed, a new device key store,
     * and a user who grants the runtime permissions the app asks for (a test may deny one).
     */
    public static synchronized BankServer start() {
        AndroidKeyStoreProvider.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // this machine has no fingerprint sensor (Robolectric's default is one enrolled); a test may enrol one
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class)))
                .setCanAuthenticate(false);
        if (server != null) server.stop();
        server = BankServer.start(PORT);
        // another port (-Dbank.port, e.g. for builds side by side): the app's saved test-server URL points to it
        if (PORT != 8189) RuntimeEnvironment.getApplication().getSharedPreferences("app_preference", Context.MODE_PRIVATE).edit()
                .putString("selectedUrl", "http://localhost:" + PORT + "/").commit();
        return server;
    }

    /**
     * Runs what the device would run by itself until nothing is left: each started RequestService
     * intent goes to the service (one running instance, as on Android), its worker threads finish,
     * and the main looper handles what they posted.
     */
    public static void idle() {
        Application app = RuntimeEnvironment.getApplication();
        long deadline = System.currentTimeMillis() + 120_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            boolean started = false;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (!RequestService.class.getName().equals(intent.getComponent().getClassName())) continue;
                if (service == null || serviceApp != app) {
                    service = Robolectric.buildService(RequestService.class, intent).create();
                    serviceApp = app;
                }
                service.withIntent(intent).startCommand(0, ++startId);
                started = true;
            }
            if (!started && (service == null || serviceApp != app || service.get().pending == 0)) {
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(app).peekNextStartedService() == null) return;
                continue;
            }
            if (System.currentTimeMillis() > deadline) throw new IllegalStateException("requests still running");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Lets the given time pass on the main looper (animations, delayed posts), running requests as they start. */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 100) {
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        idle();
    }
}
