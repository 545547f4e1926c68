package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.datamanager.BiometricModule;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.network.AbstractSession;
import stub.host.Host;

/** Login by fingerprint (the host plays the sensor: enrolled, the prompt's result handed back) and app shortcuts. */
public class FingerprintShortcutTest extends AppTest {

    @Test
    public void fingerprintKeptWithPinLogsInAtNextStartUntilTurnedOff() {
        fingerprintEnabled();
        restart();
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Host.idleFor(1000);
        assertTrue(AbstractSession.logged());
        type(R.id.email, "ivanov@romashka.example");
        click(R.id.send_btn);
        click(R.id.btn_ok);
        Host.idleFor(2000);
        click(R.id.menu_other);
        click(R.id.menu_set_finger);
        clickText("Отключить");
        assertFalse(BiometricModule.hasSavedPin());
        restart();
        assertEquals(View.GONE, ((View) view(R.id.fingerprint_stub)).getVisibility());
    }

    /** Rule: a cancelled scan leaves the PIN screen, and the PIN logs in. */
    @Test
    public void cancelledScanFallsBackToPin() {
        fingerprintEnabled();
        restart();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Отменено");
        Host.idleFor(1000);
        assertFalse(AbstractSession.logged());
        top(PinCodeFragment.class);
        pin("1234");
        assertTrue(screenText() + activity.getSupportFragmentManager().getFragments(), AbstractSession.logged());
    }

    @Test
    public void shortcutOpensItsSectionAfterLogin() {
        launch(shortcut("create_payment"));
        login(LOGIN, PASSWORD);
        click(R.id.pin_code_cancel);
        Host.idleFor(3000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NewDocumentFragment"));
    }

    /** Rule: while logged out a shortcut opens its pre-login popup over the login screen. */
    @Test
    public void shortcutWhileLoggedOutOpensPopup() {
        launch(shortcut("open_contacts"));
        assertFalse(AbstractSession.logged());
        top(ContactsPopupFragment.class);
        assertNull(activity.shortcut);
    }

    private void fingerprintEnabled() {
        ((ShadowBiometricManager) Shadow.extract(activityContext().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        launch();
        login(LOGIN, PASSWORD);
        pin("1234");
        pin("1234");
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Host.idleFor(1000);
        assertEquals("Вход по отпечатку включён", latestToast());
        assertTrue(BiometricModule.hasSavedPin());
    }

    private static android.content.Context activityContext() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    private static Intent shortcut(String name) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("faktura://shortcut/" + name));
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        Host.idleFor(1000);
    }

    /** The user logs out and starts the app again. */
    private void restart() {
        click(R.id.menu_other);
        click(R.id.menu_logout);
        controller.pause().stop().destroy();
        launch();
    }
}
