/*
 * Drives the Other section and app-wide features near it through the UI: currency rates, the
 * banknote checker, bank contacts and services, the about screen, push channel settings, incoming
 * push messages, the e-mail prompt after login, the feedback request, the test-server screen and
 * the in-app update. A tap that leaves the app is checked through the intent it starts, read from
 * Robolectric's shadow of the activity, and installApp registers a handler app beforehand where an
 * intent needs one. Two static switches, the update manager override on MainActivity and the push
 * service flag on ShadowFirebaseInstanceId, are changed by some tests and reset after each test.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.api.fcm.MyFcmListenerService;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.activity.MainActivity;
import ru.taltavia.faktura.jur.ui.dialog.EmailSavedFragment;
import ru.taltavia.faktura.jur.ui.dialog.UpdateDialogFragment;
import stub.bank.BankServer;
import stub.host.Host;
import stub.host.ShadowFirebaseInstanceId;

/** The "Other" section: rates, banknotes, contacts, about, notices settings, pushes, the app update. */
public class OtherTest extends AppTest {

    /**
     * Runs after every test, failed ones too, so a fake store or a missing push service set by one
     * test never reaches the next; both are static and outlive the activity.
     */
    @After
    public void noStore() {
        MainActivity.appUpdateManagerOverride = null;
        ShadowFirebaseInstanceId.serviceAvailable = true;
    }

    /**
     * Opens an item of the Other menu from the dashboard; item is the menu id tapped.
     */
    private void other(int item) {
        dashboard();
        click(R.id.menu_other);
        click(item);
    }

    /**
     * Takes the next intent the activity started; each call consumes one, so two taps need two
     * calls in order, and a tap that started nothing fails the test.
     */
    private Intent started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The host: an app on the device that handles this action for this scheme. */
    private static void installApp(String action, String scheme) {
        // The package and class names are built from the scheme, so the tel and mailto handlers
        // register as two separate activities.
        ComponentName app = new ComponentName("device.app." + scheme, "device.app." + scheme + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents passed to startActivity carry CATEGORY_DEFAULT, so a filter without it
        // would never match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity is registered first, because the filter below is attached to an existing
        // component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /**
     * Depth-first search that checks v itself before its children and returns the first view of
     * the type, or null when the tree has none.
     */
    private static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Fails unless the text is on screen, and returns the whole screen text for further checks.
     */
    private String shown(String text) {
        String screen = screenText();
        assertTrue(text + " not in\n" + screen, screen.contains(text));
        return screen;
    }

    @Test
    public void currencyRatesAndBanknotes() {
        other(R.id.menu_courses);
        top(CoursesFragment.class);
        shown("Банк-образец");
        // The newlines fix the order: the cashless row's label, then its two rates.
        shown("Безналичные от 1 000,00 USD\n77,80 ₽\n79,10 ₽");
        shown("Центральный банк\nEUR\n91,20 ₽\nUSD\n78,45 ₽");
        // Back to the Other menu, then a wait so the banknotes item can be tapped directly without
        // other().
        activity.onBackPressed();
        Host.idleFor(700);

        click(R.id.menu_banknotes);
        // The button reads download because no checker app is installed here; installApp is not
        // called for it.
        assertEquals(activity.getString(R.string.download), ((TextView) view(R.id.app_btn)).getText().toString());
        click(R.id.app_btn); // the checker app is not installed: its download page opens
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent opens the link stored in resources, compared with the string itself.
        assertEquals(activity.getString(R.string.banknotes_app_link), intent.getDataString());
    }

    @Test
    public void bankContactsAndServices() {
        // Registers handlers for the dial and mail intents that the taps below start.
        installApp(Intent.ACTION_DIAL, "tel");
        installApp(Intent.ACTION_SENDTO, "mailto");
        other(R.id.menu_contacts);
        shown("Круглосуточно");
        // The number is tapped by its shown text, and the intent carries it unchanged after tel:.
        clickText("+7 000 000-00-00");
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+7 000 000-00-00", dial.getDataString());
        clickText(activity.getString(R.string.write_to_the_bank));
        Intent mail = started();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:"));
        // The mailto URI is percent-encoded, so it is decoded before searching for the subject
        // parameter and the organization name.
        assertTrue(mail.getDataString(), android.net.Uri.decode(mail.getDataString()).contains("?subject=") && android.net.Uri.decode(mail.getDataString()).contains("ООО «Ромашка»"));
        activity.onBackPressed();
        Host.idleFor(700);

        click(R.id.menu_bank_services);
        WebView web = view(R.id.web_view);
        // The shadow WebView records the last URL loaded, which must be the services URL from
        // resources.
        assertEquals(activity.getString(R.string.bank_services_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutTheAppWithLicences() {
        other(R.id.menu_about);
        shown("2.9.1");
        click(R.id.bank_faktura_site_view);
        assertEquals(activity.getString(R.string.bank_faktura_site), started().getDataString());
        click(R.id.license_agreements_view);
        // The licence notices open in a dialog, so the WebView is searched in the latest dialog's
        // window, not the activity's.
        WebView notices = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The page may be loaded either with a base URL or without one; whichever call was made
        // holds the HTML.
        String html = shadowOf(notices).getLastLoadDataWithBaseURL() != null ? shadowOf(notices).getLastLoadDataWithBaseURL().data
                : shadowOf(notices).getLastLoadData().data;
        assertTrue(html.contains("Android Jetpack (AndroidX)"));
    }

    /** Channels listed (only the PUSH ones, another device's told apart), this device connected once the push service answers, another disconnected. */
    @Test
    public void notificationSettings() {
        other(R.id.menu_notifications);
        top(PushActivateFragment.class);
        shown(activity.getString(R.string.notifications_another_device));
        assertFalse(screenText().contains("buh@romashka.example"));
        // The connect button shows while this device is not yet connected.
        assertEquals(View.VISIBLE, view(R.id.btn).getVisibility());

        // Takes the push service away for the next tap only; it is restored before the second try.
        ShadowFirebaseInstanceId.serviceAvailable = false;
        click(R.id.btn); // no push service on this device (no token): the device id error, with retry
        shown(activity.getString(R.string.get_registration_id_error));
        clickText(activity.getString(R.string.cancel));
        ShadowFirebaseInstanceId.serviceAvailable = true;
        click(R.id.btn);
        shown(activity.getString(R.string.notifications_connected_title));
        activity.onBackPressed();
        Host.idleFor(700);
        click(R.id.menu_notifications);
        // The current device's row names Build.MODEL, read at run time instead of being written
        // into the test.
        shown(activity.getString(R.string.notifications_current_device, android.os.Build.MODEL));
        // Once connected, the connect button is gone.
        assertEquals(View.GONE, view(R.id.btn).getVisibility());

        click(R.id.delete); // the first row: the other device
        clickText(activity.getString(R.string.notifications_disconnect));
        shown(activity.getString(R.string.notifications_disconnected_title));
        activity.onBackPressed();
        Host.idleFor(700);
        click(R.id.menu_notifications);
        // After the disconnect only this device's row is left.
        assertFalse(screenText().contains(activity.getString(R.string.notifications_another_device)));
        shown(activity.getString(R.string.notifications_current_device, android.os.Build.MODEL));
    }

    /** After a login without a PIN the bank asks for the e-mail for its notices: an empty one is refused. */
    @Test
    public void emailForNotices() {
        // Logs out from the Other menu so that the login below runs the login flow again.
        dashboard();
        click(R.id.menu_other);
        click(R.id.menu_logout);
        Host.idleFor(1000);
        login(LOGIN, PASSWORD);
        top(GatherEmailFragment.class);
        click(R.id.send_btn);
        // The empty-field error sits on the TextInputLayout, not on the EditText inside it.
        assertEquals(activity.getString(R.string.email_empty_error), ((com.google.android.material.textfield.TextInputLayout) view(R.id.email_layout)).getError().toString());

        type(R.id.email, "buh@romashka.example");
        click(R.id.send_btn);
        top(EmailSavedFragment.class);
        shown(activity.getString(R.string.email_saved));
        shown("buh@romashka.example");
        click(R.id.btn_ok);
        top(DashboardFragment.class);
    }

    private void receive(Map<String, String> data) {
        // Builds and creates the messaging service through Robolectric, then hands it the message
        // directly instead of through Firebase delivery.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("device").setData(data).build());
        Host.idleFor(500);
    }

    /** A push the bank sends: the notification, the receipt, the text when it is tapped; a push the device can't read is dropped. */
    @Test
    public void pushMessageArrives() {
        dashboard();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // BankServer.push builds the data map of a bank push; its messageId is what the receipt
        // must report.
        Map<String, String> push = BankServer.push("Платёж № 15 исполнен", null);
        receive(push);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Платёж № 15 исполнен", shadowOf(shown.get(0)).getContentText().toString());
        // The receipt: the stub bank lists this message's id among those the app confirmed.
        assertTrue(BankServer.pushesReceived().contains(push.get("messageId")));

        // Delivers the intent saved in the notification's PendingIntent to the running activity,
        // as a tap on the notification would.
        controller.newIntent(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        Host.idleFor(700);
        shown("Платёж № 15 исполнен");

        // A push of an unknown type: still one notification, and no receipt sent for it.
        receive(Map.of("messageId", "promo-1", "type", "PROMO", "text", "Новый тариф"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertFalse(BankServer.pushesReceived().contains("promo-1"));
    }

    /** The one-time code of a signature arrives by push while the code screen waits: its button fills the code in. */
    @Test
    public void oneTimeCodeByPushFillsTheConfirmation() {
        dashboard();
        click(R.id.menu_payments);
        Host.idleFor(1000);
        clickText("№ 109");
        clickText("Подписать");
        top(ru.taltavia.faktura.jur.ui.dialog.ConfirmFragment.class);
        // The stub bank keeps the last one-time code push it made when signing began; null would
        // mean none was made.
        Map<String, String> push = BankServer.lastOtpPush();
        assertNotNull(push);
        receive(push);
        // The fill button becomes visible once the push has arrived.
        View fill = view(R.id.set_otp_btn);
        assertEquals(View.VISIBLE, fill.getVisibility());
        click(R.id.set_otp_btn);
        Host.idleFor(700);
        top(ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment.class);
        shown("Документ подписан");
    }

    /** The third signed or sent document asks for feedback; a like opens the store page and ends the asking. */
    @Test
    public void feedbackAskedAfterTheThirdOperation() {
        dashboard();
        // Stores a count of two so the single signing below makes it the third operation.
        ru.taltavia.faktura.jur.utils.FakturaApp.getPrefs().edit().putInt("payments_count_key", 2).commit();
        click(R.id.menu_payments);
        Host.idleFor(1000);
        clickText("№ 109");
        clickText("Подписать");
        ((ru.taltavia.faktura.jur.ui.view.OtpCodeView) view(R.id.otp_code_view)).getEditText().setText(BankServer.lastOtp());
        Host.idleFor(700);
        // The feedback request appears once the result screen is closed.
        clickText("Готово");
        top(FeedbackFragment.class);
        click(R.id.btn_yes);
        assertEquals("http://play.google.com/store/apps/details?id=ru.taltavia.faktura.jur.razvitiestolica", started().getDataString());
        // -1 under show_time_key marks the asking as ended; the default of 0 would fail the check
        // if nothing had been written.
        assertEquals(-1L, ru.taltavia.faktura.jur.utils.FakturaApp.getPrefs().getLong("show_time_key", 0));
    }

    /** The login panel's test-server item: the servers to pick from, the current server's info. */
    @Test
    public void testServerScreen() {
        // Launches without logging in, because the test-server item sits on the login panel.
        launch();
        click(R.id.menu_testing);
        top(TestFragment.class);
        shown("https://localhost:8443/");
        click(R.id.info_btn);
        // The toast starts with the South entry and has the North entry on a later line.
        assertTrue(latestToast(), latestToast().startsWith("South :"));
        assertTrue(latestToast(), latestToast().contains("\nNorth :данные"));
    }

    /** The store has an update: the flexible flow starts, the download shows, "install" completes it. */
    @Test
    public void appUpdate() {
        FakeAppUpdateManager store = new FakeAppUpdateManager(RuntimeEnvironment.getApplication());
        // The fake store reports an update with the version code given.
        store.setUpdateAvailable(292);
        // Set before launch so the activity picks up the fake store instead of the real one.
        MainActivity.appUpdateManagerOverride = store;
        launch();
        assertTrue(store.isConfirmationDialogVisible());
        // Steps the fake through the user's consent, the start and the end of the download, as the
        // store would report them.
        store.userAcceptsUpdate();
        store.downloadStarts();
        store.downloadCompletes();
        Host.idleFor(700);
        top(UpdateDialogFragment.class);
        shown(activity.getString(R.string.update_ready));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // performClick returns true only when a click listener ran, so this also checks the
        // install button is wired.
        assertTrue(dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick());
        Host.idleFor(700);
        // The install splash means the update was handed to the store to complete.
        assertTrue(store.isInstallSplashScreenVisible());
    }
}
