/*
 * Drives the app from a cold start through Robolectric and the stub host: login by password and by
 * PIN, the offer to set a PIN after login, a forced password change, the recovery web page, logout
 * and two ways a session ends on its own. Each test begins with the inherited launch() or
 * loggedIn() and walks the screens with click, type and pin. It waits on the host's idle calls so
 * that server answers land before anything is asserted. restart destroys the activity's controller
 * and launches anew, so only what outlives the activity, such as a saved PIN, carries over.
 * serverInfo reads the stub server's actuator info over HTTP to count open sessions.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.AbstractSession;
import stub.host.Host;

/** The start and its jobs: login by password and by PIN, the PIN offer, password change and recovery, logout. */
public class EntryTest extends AppTest {

    @Test
    public void firstRunShowsLoginThenPasswordLoginOpensDashboard() {
        launch();
        top(LoginFragment.class);
        // The five links must stand next to each other and in this order in the screen text.
        assertTrue(screenText().contains("Восстановление пароля\nРегистрация\nКурсы валют\nКонтакты банка\nКарта отделений"));
        login(LOGIN, PASSWORD);
        top(PinCodeFragment.class);
        // Declining the PIN offer shows a toast and goes on to the dashboard; the 4000 ms idle
        // lets it load its data.
        click(R.id.pin_code_cancel);
        assertEquals("ПИН-код можно задать в настройках", latestToast());
        Host.idleFor(4000);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("DashboardFragment"));
        String text = screenText();
        assertTrue(text, text.contains("ООО «Ромашка»") && text.contains("1 250 000,00 ₽"));
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowTheirMessages() {
        launch();
        click(R.id.sign_in);
        // Both fields empty give the combined message, and only the password empty gives its own;
        // the stub server refuses a wrong password with a generic error.
        assertDialog("Введите логин и пароль");
        login(LOGIN, "");
        assertDialog("Введите пароль");
        login(LOGIN, "wrong");
        assertDialog("Неизвестная ошибка сервера");
        // A failed login clears the password field and leaves the login screen on top.
        assertEquals("", ((TextView) view(R.id.password)).getText().toString());
        top(LoginFragment.class);
    }

    @Test
    public void pinSetAfterLoginLogsInAtNextStart() {
        launch();
        login(LOGIN, PASSWORD);
        // The PIN is typed twice, once to enter it and once to confirm it.
        pin("1234");
        pin("1234");
        assertEquals("ПИН-код установлен", latestToast());
        logout();
        restart();
        // After a restart no session is open yet; the PIN screen alone opens one.
        assertFalse(AbstractSession.logged());
        assertTrue(screenText().contains("Введите ПИН-код"));
        pin("1234");
        assertTrue(AbstractSession.logged());
        // The first login by PIN leads to the screen that gathers the e-mail.
        assertNotNull(top(GatherEmailFragment.class));
    }

    @Test
    public void expiredPasswordIsChangedAndOnlyTheNewOneWorks() {
        launch();
        // This account's password has expired on the stub server, so login opens the change form
        // instead of the PIN offer.
        login("petrova", "spring24");
        top(ChangePasswordFragment.class);
        type(R.id.old_password, "spring24");
        type(R.id.new_password, "summer25");
        type(R.id.re_enter_new_password, "summer25");
        click(R.id.change_password);
        top(PinCodeFragment.class);
        click(R.id.pin_code_cancel);
        logout();
        // After the change the old password is refused.
        login("petrova", "spring24");
        assertDialog("Неизвестная ошибка сервера");
        login("petrova", "summer25");
        assertTrue(AbstractSession.logged());
    }

    @Test
    public void forgottenPasswordOpensRecoveryPage() {
        launch();
        click(R.id.forgot_password_link);
        WebView web = top(RestorePasswordWebViewFragment.class).getView().findViewById(R.id.web_view);
        // The recovery page is the URL from the string resource, loaded into the fragment's
        // WebView.
        assertEquals(activity.getString(R.string.password_recovery_url), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logoutReturnsToLoginAndEndsServerSession() throws Exception {
        loggedIn();
        click(R.id.pin_code_cancel);
        // The stub server's info counts open sessions; one here is the session opened by the
        // login.
        assertTrue(serverInfo().contains("сессий 1"));
        logout();
        top(LoginFragment.class);
        assertFalse(AbstractSession.logged());
        // The server session ends after logout returns, so this polls up to 50 times at 20 ms,
        // about a second, before the final check.
        for (int i = 0; i < 50 && !serverInfo().contains("сессий 0"); i++) Thread.sleep(20);
        assertTrue(serverInfo().contains("сессий 0"));
    }

    /** A session the server no longer knows (ended there) logs the app out at its next request. */
    @Test
    public void invalidSessionLogsOut() throws Exception {
        loggedIn();
        click(R.id.pin_code_cancel);
        click(R.id.menu_other);
        // Ends the session on the server directly, sending the app's own cookies from the default
        // CookieManager, so the app still believes it is logged in.
        java.net.HttpURLConnection end = (java.net.HttpURLConnection) new URL("http://localhost:" + Host.PORT + "/v1/json/logout").openConnection();
        end.setRequestMethod("POST");
        for (java.net.HttpCookie c : ((java.net.CookieManager) java.net.CookieHandler.getDefault()).getCookieStore().getCookies()) {
            end.addRequestProperty("Cookie", c.toString());
        }
        assertEquals(java.net.HttpURLConnection.HTTP_OK, end.getResponseCode());
        assertTrue(serverInfo().contains("сессий 0"));
        // The next request finds the session gone: a toast, the session dropped and the login
        // screen.
        click(R.id.menu_deposits);
        assertEquals("Сессия завершена", latestToast());
        assertFalse(AbstractSession.logged());
        top(LoginFragment.class);
    }

    /** The session's timeout from the server passing in the foreground logs out to the login screen. */
    @Test
    public void sessionExpiryInForegroundLogsOut() {
        loggedIn();
        click(R.id.pin_code_cancel);
        // The timeout of 900 s comes from the server: 880 s of main-looper time stays inside it,
        // and 30 more (910 s) passes it.
        assertEquals(900, AbstractSession.instance.timeout);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(880));
        assertTrue(AbstractSession.logged());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        Host.idle();
        assertEquals("Сессия завершена", latestToast());
        assertFalse(AbstractSession.logged());
        top(LoginFragment.class);
    }

    /** A wrong PIN is refused, the PIN is dropped and the login screen comes back, also at the next start. */
    @Test
    public void wrongPinIsRefusedAndDropped() {
        launch();
        login(LOGIN, PASSWORD);
        pin("1234");
        pin("1234");
        restart();
        // A wrong PIN shows an error and drops the saved PIN, so even the next start opens the
        // login screen.
        pin("9999");
        assertDialog("Неверный PIN-код");
        top(LoginFragment.class);
        restart();
        top(LoginFragment.class);
    }

    /** The message of the dialog shown, which is then closed. */
    private void assertDialog(String message) {
        // The message is read from the whole screen text; closing the latest dialog lets the next
        // steps reach the screen below it.
        String text = screenText();
        assertTrue(text, text.contains(message));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        Host.idle();
    }

    private void restart() {
        // Pauses, stops and destroys the current activity and then launches a new one, without
        // logging out first.
        controller.pause().stop().destroy();
        launch();
    }

    private void logout() {
        click(R.id.menu_other);
        click(R.id.menu_logout);
        Host.idleFor(1000);
    }

    private static String serverInfo() throws Exception {
        // The stream is closed by try-with-resources, and the whole body is decoded as UTF-8.
        try (InputStream in = new URL("http://localhost:" + Host.PORT + "/actuator/info").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
