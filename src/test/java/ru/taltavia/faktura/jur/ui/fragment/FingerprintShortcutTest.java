/*
 * Checks login by fingerprint and the launcher shortcuts, with Robolectric's biometric shadows
 * standing in for the sensor. fingerprintEnabled reports the hardware able to authenticate, logs
 * in, sets a PIN and accepts the enrolment prompt, after which BiometricModule holds the PIN. The
 * fingerprint tests then restart, which logs out and launches a fresh activity, and answer the new
 * prompt with success or with a cancel. The shortcut test reads res/xml/shortcuts.xml through the
 * activity's manifest meta-data, builds one Intent for each shortcut and launches each one into a
 * new activity.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.xmlpull.v1.XmlPullParser;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.datamanager.BiometricModule;
import ru.taltavia.faktura.jur.map.GoogleMapFragment;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.network.AbstractSession;
import stub.host.Host;

/** Login by fingerprint (the host plays the sensor: enrolled, the prompt's result handed back) and app shortcuts. */
public class FingerprintShortcutTest extends AppTest {

    /**
     * The namespace of the android: attributes; getAttributeValue needs it to find shortcutId,
     * action, data and the target names.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    @Test
    public void fingerprintKeptWithPinLogsInAtNextStartUntilTurnedOff() {
        fingerprintEnabled();
        restart();
        // At the next start a biometric prompt is shown at once, ahead of typing a PIN.
        assertNotNull(ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Host.idleFor(1000);
        assertTrue(AbstractSession.logged());
        // After the fingerprint login the app asks for an e-mail; sending it and confirming clears
        // the way to the menu.
        type(R.id.email, "ivanov@romashka.example");
        click(R.id.send_btn);
        click(R.id.btn_ok);
        Host.idleFor(2000);
        click(R.id.menu_other);
        click(R.id.menu_set_finger);
        clickText("Отключить");
        // Turning fingerprint login off drops the saved PIN, so the next start hides the
        // fingerprint stub.
        assertFalse(BiometricModule.hasSavedPin());
        restart();
        assertEquals(View.GONE, view(R.id.fingerprint_stub).getVisibility());
    }

    /** A cancelled scan leaves the PIN screen, and the PIN logs in. */
    @Test
    public void cancelledScanFallsBackToPin() {
        fingerprintEnabled();
        restart();
        // A scan cancelled by the user opens no session and leaves the PIN screen on top.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Отменено");
        Host.idleFor(1000);
        assertFalse(AbstractSession.logged());
        top(PinCodeFragment.class);
        pin("1234");
        assertTrue(screenText() + activity.getSupportFragmentManager().getFragments(), AbstractSession.logged());
    }

    /**
     * Each launcher shortcut declared in the manifest (res/xml/shortcuts.xml) opens its section:
     * while logged out over the login screen, a new payment after login.
     */
    @Test
    public void eachDeclaredShortcutOpensItsSection() throws Exception {
        android.content.Context app = activityContext();
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, MainActivity.class), PackageManager.GET_META_DATA);
        // The manifest's meta-data must point at the same XML resource that is parsed below.
        assertEquals(R.xml.shortcuts, info.metaData.getInt("android.app.shortcuts"));
        Map<String, Intent> shortcuts = new LinkedHashMap<>();
        XmlResourceParser xml = app.getResources().getXml(R.xml.shortcuts);
        String id = null;
        // Only start tags matter: a shortcut tag sets the id, and the intent tag after it is filed
        // under that id. An intent before any shortcut would be filed under null. The
        // LinkedHashMap keeps the order of declaration for the list check.
        for (int e = xml.next(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
            if (e != XmlPullParser.START_TAG) continue;
            if (xml.getName().equals("shortcut")) id = xml.getAttributeValue(ANDROID, "shortcutId");
            if (xml.getName().equals("intent")) shortcuts.put(id, new Intent(xml.getAttributeValue(ANDROID, "action"), Uri.parse(xml.getAttributeValue(ANDROID, "data")))
                    .setClassName(xml.getAttributeValue(ANDROID, "targetPackage"), xml.getAttributeValue(ANDROID, "targetClass")));
        }
        assertEquals(Arrays.asList("open_courses", "open_contacts", "open_map", "create_payment"), new ArrayList<>(shortcuts.keySet()));
        launch(shortcuts.get("open_courses"));
        top(CoursesPopupFragment.class);
        launch(shortcuts.get("open_contacts"));
        top(ContactsPopupFragment.class);
        // These shortcuts open over the login screen while logged out and leave no shortcut
        // pending on the activity.
        assertNull(activity.shortcut);
        launch(shortcuts.get("open_map"));
        top(GoogleMapFragment.class);
        // create_payment needs a session, so it waits through login and the declined PIN offer and
        // then opens the new document screen.
        launch(shortcuts.get("create_payment"));
        assertFalse(AbstractSession.logged());
        login(LOGIN, PASSWORD);
        click(R.id.pin_code_cancel);
        Host.idleFor(3000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("NewDocumentFragment"));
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

    /**
     * Hands the shortcut's intent to the activity; an activity that is already running is
     * destroyed first, so each launch starts fresh.
     */
    private void launch(Intent intent) {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        Host.idleFor(1000);
    }

    /** The user logs out and starts the app again. */
    private void restart() {
        // Logs out through the menu before destroying the activity, so the next start needs the
        // fingerprint or the PIN.
        click(R.id.menu_other);
        click(R.id.menu_logout);
        controller.pause().stop().destroy();
        launch();
    }
}
