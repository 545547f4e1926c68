/*
 * Drives the app's screens through the test base class against the stub bank, covering several
 * flows: changing an account's service package by a signed statement, an organisation with no
 * package statements, a marketplace item opening a document form, the dashboard score and its AML
 * screen, and the paid counterparty check by INN. ScoreStatus's score bands are also checked
 * directly. Steps that wait on the stub servers are followed by Host.idleFor before the screen is
 * checked. assertShown matches substrings of the whole screen text. Two helpers search the view
 * tree: findShown breadth-first for an exact text, and firstEdit depth-first for the first
 * EditText.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayDeque;

import org.junit.Test;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.model.ScoreStatus;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.view.OtpCodeView;
import stub.bank.BankServer;
import stub.host.Host;

/** Service packages and their statements, the bank's marketplace, the white-account scoring. */
public class ServicesTest extends AppTest {

    private void assertShown(String... texts) {
        // amounts are grouped with no-break spaces
        String screen = screenText().replace('\u00a0', ' ').replace('\u202f', ' ');
        // Each text must occur as a substring of the screen text once both no-break space kinds
        // are turned into plain spaces, so expected amounts are written with ordinary spaces. A
        // failure message carries the whole normalised screen so the mismatch can be read off.
        for (String t : texts) assertTrue(t + " not in\n" + screen, screen.contains(t));
    }

    @Test
    public void packageChangedByStatement() {
        dashboard();
        click(R.id.menu_other);
        click(R.id.menu_packages);
        // The list row shows the account number in its grouped form and the current package with
        // its monthly price.
        assertShown("Расчётный счёт\n40702 810 4 0000 0000101\nОптимальный (1 990,00 ₽)");
        clickText("Расчётный счёт");
        top(ServicePackageFragment.class);
        assertShown("Ваш пакет\nОптимальный\nСтоимость\n1 990,00 ₽ в месяц");
        // On the current package's page the send button leads to the list of other packages, as
        // the next check of the top fragment shows.
        click(R.id.send_btn);
        top(ServicePackagesFragment.class);
        assertShown("Старт\n490,00 ₽ в месяц", "Безлимитный\n4 900,00 ₽ в месяц");
        clickText("Безлимитный");
        click(R.id.send_btn);
        top(ServicePackageStatementFragment.class);
        assertShown("Смена пакета по счёту 40702 810 4 0000 0000101 на «Безлимитный»");
        click(R.id.sign_btn);
        ((OtpCodeView) view(R.id.otp_code_view)).getEditText().setText(BankServer.lastOtp());
        Host.idleFor(1000);
        top(ConfirmedFragment.class);
        assertShown("Заявление на смену пакета отправлено");
        clickText("Готово");
        // Back is pressed until the account's package screen is on top, at most five times, so a
        // wrong back stack cannot loop forever; if the screen is never reached, the next check
        // fails.
        for (int i = 0; i < 5 && !(top() instanceof AccountsServicePackageFragment); i++) {
            activity.onBackPressed();
            Host.idleFor(500);
        }
        // the account's future package
        assertShown("Заявление на смену пакета принято\nБезлимитный");
        Toolbar toolbar = view(R.id.toolbar_default);
        // The statements action is fired through the toolbar menu itself; performIdentifierAction
        // returns true only when the item was found and handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.statements_btn, 0));
        Host.idleFor(700);
        top(ServicePackageStatementsFragment.class);
        // Both statements are listed: the new one still marked as accepted by the bank, the
        // earlier one executed with its date.
        assertShown("Безлимитный\n40702 810 4 0000 0000101\n", "Принят банком", "Оптимальный\n40702 810 4 0000 0000101\n20.12.2025\nИсполнен 20.12.2025");
        clickText("Принят банком");
        top(ServicePackageStatementPopupFragment.class);
        assertShown("Заявление на смену пакета\nот ", "Смена пакета по счёту 40702 810 4 0000 0000101 на «Безлимитный»");
    }

    @Test
    public void noStatementsForAnOrganizationWithout() {
        dashboard();
        // the second organisation of the user (no package statements yet)
        androidx.appcompat.widget.AppCompatSpinner orgs = view(R.id.org_spinner);
        // Index 1 selects the second organisation in the spinner, and the idle time lets its data
        // load before the menu is used.
        orgs.setSelection(1);
        Host.idleFor(1500);
        click(R.id.menu_other);
        click(R.id.menu_packages);
        assertShown("Счёт ИП");
        Toolbar toolbar = view(R.id.toolbar_default);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.statements_btn, 0));
        Host.idleFor(700);
        top(ServicePackageStatementsFragment.class);
        // With no statements the list shows the app's empty-state text.
        assertShown(activity.getString(R.string.no_service_package_statements));
    }

    @Test
    public void marketItemOpensItsDocumentForm() {
        dashboard();
        click(R.id.menu_other);
        click(R.id.menu_bank_products);
        assertShown("Кредиты\nДеньги на развитие бизнеса", "Размещение средств\nДоход на свободные деньги");
        clickText("Кредиты");
        top(MarketItemsFragment.class);
        assertShown("Оборотный кредит\nДо 10 млн р. на 2 года", "Овердрафт");
        clickText("Оборотный кредит");
        top(MarketItemFragment.class);
        assertShown("Кредит на пополнение оборотных средств без залога до 3 млн р.");
        // an INFO item refers to a document type: its button opens that type's form
        clickText("Написать в банк");
        top(FreeDocFormFragment.class);
        assertShown("Сумма кредита", "Срок\n12 месяцев", "Цель кредита");
    }

    @Test
    public void scoringFromDashboard() {
        dashboard();
        // 25 points of the organisation's rules: a normal account
        assertEquals(activity.getString(R.string.aml_title_normal), ((TextView) view(R.id.aml).findViewById(R.id.status)).getText().toString());
        click(R.id.aml);
        top(AMLFragment.class);
        assertShown("Адрес подтверждён\nВсё в порядке\nДействий не требуется");
        // The exact-text search finds the status label itself, so its colour can be compared with
        // the app's success colour.
        TextView status = (TextView) findShown("Всё в порядке");
        assertEquals(activity.getColor(R.color.success), status.getCurrentTextColor());
    }

    /**
     * Walks the top fragment's view tree breadth-first with a queue and returns the first TextView
     * whose whole text equals the given one. It throws an AssertionError naming the text when none
     * matches, failing the test.
     */
    private View findShown(String text) {
        ArrayDeque<View> q = new ArrayDeque<>();
        q.add(top().getView());
        while (!q.isEmpty()) {
            View v = q.poll();
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
            if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) q.add(((ViewGroup) v).getChildAt(i));
        }
        throw new AssertionError("no " + text);
    }

    @Test
    public void scoreStatesColoursAndTexts() {
        // Scores sit in pairs at each band edge. Up to 20 is GOOD, including -1 and 0; 21 to 40 is
        // NORMAL; 41 to 70 is WARNING; 71 and above is CRITICAL. So 40 gives NORMAL and 41 gives
        // WARNING.
        int[] scores = {-1, 0, 20, 21, 40, 41, 70, 71, 100};
        ScoreStatus[] states = {ScoreStatus.GOOD, ScoreStatus.GOOD, ScoreStatus.GOOD, ScoreStatus.NORMAL, ScoreStatus.NORMAL,
                ScoreStatus.WARNING, ScoreStatus.WARNING, ScoreStatus.CRITICAL, ScoreStatus.CRITICAL};
        for (int i = 0; i < scores.length; i++) assertEquals("score " + scores[i], states[i], ScoreStatus.forScore(scores[i]));
        assertEquals("white green orange red", ScoreStatus.GOOD.name + " " + ScoreStatus.NORMAL.name + " "
                + ScoreStatus.WARNING.name + " " + ScoreStatus.CRITICAL.name);
        assertEquals(R.string.aml_title_valid, ScoreStatus.GOOD.text);
        assertEquals(R.string.aml_title_warning, ScoreStatus.WARNING.text);
        assertEquals(R.string.aml_title_restrictions, ScoreStatus.CRITICAL.text);
        assertEquals(R.drawable.ic_red_dot, ScoreStatus.CRITICAL.spinnerIcon);
    }

    @Test
    public void clientReportOfferedThenOpened() {
        dashboard();
        click(R.id.menu_other);
        click(R.id.menu_inn_check);
        top(InnCheckFragment.class);
        ((EditText) firstEdit(view(R.id.inn_field))).setText("7812345675");
        Host.idleFor(2000);
        assertShown("Контрольные цифры ИНН верны", "Недавняя смена руководителя");
        // the detailed report is a paid service: its offer first, then the report's page
        click(R.id.btn);
        assertShown("Проверка контрагента платная");
        clickText("Продолжить");
        // Robolectric's shadow records the activity started by the app; it must be a view intent
        // for the report page of this INN.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getDataString(), open.getDataString().endsWith("json/clientEvaluation/page?inn=7812345675"));
        // the report's page was open in the browser; back in the app, another INN: its own report and its own page
        controller.pause().stop();
        controller.restart().start().resume();
        Host.idleFor(1000);
        ((EditText) firstEdit(view(R.id.inn_field))).setText("7704567896");
        Host.idleFor(2000);
        assertShown("Надёжный контрагент: действует более 5 лет");
        // The earlier INN's finding must be gone, so the screen shows only the new company's
        // result.
        assertFalse(screenText().contains("Недавняя смена руководителя"));
        click(R.id.btn);
        // No continue button is pressed before this page intent is read.
        open = shadowOf(activity).getNextStartedActivity();
        assertTrue(open.getDataString(), open.getDataString().endsWith("json/clientEvaluation/page?inn=7704567896"));
        // a liquidated company: the check ends on the liquidation, with no report to open
        ((EditText) firstEdit(view(R.id.inn_field))).setText("7712345671");
        Host.idleFor(2000);
        assertShown("Компания ликвидирована 01.09.2026");
        // A liquidated company leaves the report button hidden.
        assertEquals(View.GONE, view(R.id.btn).getVisibility());
    }

    /**
     * Depth-first search that returns the view itself when it is an EditText, else the first match
     * among its children in order, or null when there is none.
     */
    private static View firstEdit(View v) {
        if (v instanceof EditText) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View e = firstEdit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
