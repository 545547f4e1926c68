/*
 * Walks the corporate card screens against BankServer: the card list and its filter, a card's
 * popup, motions and their filter, statements, blocking and unblocking confirmed with a one-time
 * code, and the card request form. Helpers find views by exact text, fill form controls through
 * their focusable view, and pick items from choice lists. The OTP helper types the code the server
 * sent last. Each action idles the host so that responses and navigation settle before the next
 * check.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.OtpCodeView;
import stub.bank.BankServer;
import stub.host.Host;

/** Corporate cards: the list and its filter, a card's popup, motions, statements, block/unblock, the card request. */
public class CorpCardsTest extends AppTest {

    /**
     * Reaches the card list from the dashboard through the Other menu, and fails if
     * CorporateCardsFragment is not then on top.
     */
    private void cards() {
        dashboard();
        click(R.id.menu_other);
        click(R.id.menu_corp_cards);
        top(CorporateCardsFragment.class);
    }

    private void menu(int id) {
        Toolbar toolbar = top().getView().findViewById(R.id.toolbar);
        // A toolbar item must be visible before it is pressed, so a hidden action fails the test
        // instead of doing nothing.
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        Host.idleFor(1000);
    }

    /** Types into the text field of a form control. */
    private void edit(int control, String text) {
        ((TextView) ((ru.taltavia.faktura.jur.model.forms.ValidateControl) view(control)).getFocusableView()).setText(text);
        Host.idle();
    }

    private void otp() {
        ((OtpCodeView) view(R.id.otp_code_view)).getEditText().setText(BankServer.lastOtp());
        Host.idleFor(1500);
    }

    private void back() {
        // Goes through the activity's back handling, which closes the top screen.
        activity.onBackPressed();
        Host.idleFor(1000);
    }

    private void assertShown(String... texts) {
        String screen = screenText();
        for (String t : texts) assertTrue(t + " not in\n" + screen, screen.contains(t));
    }

    private void assertNotShown(String... texts) {
        String screen = screenText();
        for (String t : texts) assertFalse(t + " in\n" + screen, screen.contains(t));
    }

    /** The text field of the form control labelled so. */
    private TextView field(String label) {
        // Finds a TextView whose text is exactly the label, then climbs its parents until one
        // contains the value view, which is the control's input field.
        View v = find(top().getView(), label);
        assertTrue("no field " + label + " in\n" + screenText(), v != null);
        while (v.findViewById(R.id.value) == null) v = (View) v.getParent();
        return v.findViewById(R.id.value);
    }

    private static View find(View v, String text) {
        // A depth-first search that returns the first match in child order; contentEquals requires
        // the whole text to match, so part of a text is not found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Picks an item of a choice control (its list screen), then the choose button if the list has one. */
    private void choose(int control, String... items) {
        // Clicking the control's value view opens its list screen.
        view(control).findViewById(R.id.value).performClick();
        Host.idleFor(700);
        for (String item : items) clickText(item);
        // With no items the list stays open, so the test can read its options; a list shown as
        // SelectItemFragment also needs the choose button to confirm the pick.
        if (items.length > 0 && top() instanceof ru.taltavia.faktura.jur.ui.dialog.SelectItemFragment) click(R.id.choose_btn);
    }

    /** Blocks (or unblocks) the card of the popup shown with the reason, confirms with the code, closes the popup. */
    private void blockUnblock(int action, String reason) {
        // Blocking and unblocking share one fragment and one reason control. After the code, OK
        // closes the result and back closes the card popup, returning to the list.
        click(action);
        top(CorpCardBlockUnblockFragment.class);
        choose(R.id.blocking_reason, reason);
        click(R.id.block_btn);
        otp();
        click(R.id.btn_ok);
        back();
        top(CorporateCardsFragment.class);
    }

    private int count(String text) {
        String screen = screenText();
        int n = 0;
        // Each search starts one character after the previous match, so overlapping occurrences
        // are counted too.
        for (int i = screen.indexOf(text); i >= 0; i = screen.indexOf(text, i + 1)) n++;
        return n;
    }

    @Test
    public void cardsOfTheAccountListedWithStatusAndFilteredByHolder() {
        cards();
        // Both cards of the account appear with the account balance, one active and one blocked.
        assertShown("0000101", "1 242 200,00", "BUSINESS *4417", "IVAN IVANOV", "Действует",
                "BUSINESS *9052", "OLGA SMIRNOVA", "Заблокирована");
        menu(R.id.filter_btn);
        top(CorporateCardsFilterFragment.class);
        // Filtering by holder name keeps only the blocked card.
        edit(R.id.card_holder, "OLGA SMIRNOVA");
        click(R.id.apply_btn);
        top(CorporateCardsFragment.class);
        assertShown("OLGA SMIRNOVA", "Заблокирована");
        assertNotShown("IVAN IVANOV");
    }

    @Test
    public void cardPopupShowsHolderAndBalance() {
        cards();
        clickText("IVAN IVANOV");
        top(CorpCardPopupFragment.class);
        assertShown("Держатель карты", "Баланс карты", "1 242 200,00", "Заблокировать");
        // An active card offers blocking, and its unblock action is hidden.
        assertEquals(View.GONE, view(R.id.unblock).getVisibility());
    }

    @Test
    public void cardMotionsListedAndFilteredByAmount() {
        cards();
        clickText("IVAN IVANOV");
        click(R.id.motions);
        top(CorpCardMotionsFragment.class);
        assertShown("BUSINESS *4417", "7 800,00", "10 000,00", "1 290,00", "3 450,00");
        assertNotShown("15 600,00");
        clickText("1 290,00");
        top(CardMotionPopupFragment.class);
        assertShown("Канцтовары, Москва", "2026, 11:05", "-1 290,00");
        back();
        click(R.id.filter);
        top(StatementFilterFragment.class);
        // Bounds of 5000 to 12000 keep 7 800,00 and 10 000,00 and drop 1 290,00 and 3 450,00.
        edit(R.id.sum_from, "5000");
        edit(R.id.sum_to, "12000");
        click(R.id.apply_btn);
        back();
        top(CorpCardMotionsFragment.class);
        assertShown("7 800,00", "10 000,00");
        assertNotShown("1 290,00", "3 450,00");
    }

    @Test
    public void statementsListedAndOpened() {
        cards();
        menu(R.id.statements_btn);
        top(CorpCardStatementsFragment.class);
        assertShown("Блокировка карты *9052", "№ К-44 от 29.11.2026", "Выпуск карты");
        clickText("№ К-31");
        top(CorpCardStatementPopupFragment.class);
        assertShown("Держатель", "IVAN IVANOV", "Лимиты на операции");
        back();
        back();
        clickText("OLGA SMIRNOVA");
        // Statements opened from a card's popup are limited to that card: the blocked card's list
        // has К-44 but not К-31.
        click(R.id.statements);
        top(CorpCardStatementListPopupFragment.class);
        assertShown("№ К-44 от 29.11.2026");
        assertNotShown("№ К-31");
    }

    @Test
    public void cardBlockedWithReasonFromServer() {
        cards();
        clickText("IVAN IVANOV");
        click(R.id.block);
        top(CorpCardBlockUnblockFragment.class);
        // With no reason given, choose leaves the reason list open so the server's options can be
        // checked; the two backs then close the list and the block screen.
        choose(R.id.blocking_reason);
        assertShown("Подозрение на мошенничество", "Утеря карты", "Кража карты");
        back();
        back();
        blockUnblock(R.id.block, "Утеря карты");
        // After blocking, both cards show the blocked status, and a blocking statement for *4417
        // is added.
        assertEquals(2, count("Заблокирована"));
        menu(R.id.statements_btn);
        assertShown("Блокировка карты *4417");
    }

    @Test
    public void cardRequestSentThroughForm() {
        cards();
        menu(R.id.request_card_btn);
        top(CorpCardRequestFormFragment.class);
        // The request form's fields are found by their label text, not by view id.
        field("ФИО держателя").setText("Петров Пётр Петрович");
        field("Имя на карте (латиницей)").setText("PETR PETROV");
        Host.idle();
        clickText("Отправить");
        otp();
        click(R.id.btn_ok);
        top(CorporateCardsFragment.class);
        menu(R.id.statements_btn);
        // Sending the request adds a second card-issue statement next to the existing one.
        assertEquals(2, count("Выпуск карты"));
    }

    @Test
    public void filterCombinationsNarrowTheList() {
        cards();
        menu(R.id.filter_btn);
        // The filter settings accumulate: status blocked plus the active card's holder matches
        // nothing, and switching the status to active with that holder shows the active card.
        choose(R.id.status_chooser, "Заблокирована");
        click(R.id.apply_btn);
        assertShown("BUSINESS *9052");
        assertNotShown("BUSINESS *4417");
        menu(R.id.filter_btn);
        edit(R.id.card_holder, "IVAN IVANOV");
        click(R.id.apply_btn);
        assertShown("По фильтру ничего не найдено");
        assertNotShown("BUSINESS *4417", "BUSINESS *9052");
        menu(R.id.filter_btn);
        choose(R.id.status_chooser, "Действует");
        click(R.id.apply_btn);
        assertShown("BUSINESS *4417");
        assertNotShown("BUSINESS *9052");
    }

    @Test
    public void blockedCardOffersOnlyUnblockWithItsOwnReasons() {
        cards();
        clickText("OLGA SMIRNOVA");
        // A blocked card hides the block action and offers unblock, whose reasons differ from the
        // blocking ones.
        assertEquals(View.GONE, view(R.id.block).getVisibility());
        click(R.id.unblock);
        choose(R.id.blocking_reason);
        assertShown("Карта найдена", "Ошибочная блокировка");
        assertNotShown("Утеря карты");
        back();
        back();
        blockUnblock(R.id.unblock, "Карта найдена");
        // After unblocking, both cards are active and no blocked status remains.
        assertEquals(2, count("Действует"));
        assertNotShown("Заблокирована");
    }

    @Test
    public void motionsOfAnEmptyPeriodShowNothing() {
        cards();
        clickText("IVAN IVANOV");
        click(R.id.motions);
        click(R.id.filter);
        java.util.Calendar from = new java.util.GregorianCalendar(2020, 0, 1);
        java.util.Calendar to = new java.util.GregorianCalendar(2020, 0, 31);
        ((ru.taltavia.faktura.jur.model.forms.PeriodControl) view(R.id.period)).onDateSet("01.01.2020 - 31.01.2020",
                from.getTimeInMillis(), to.getTimeInMillis());
        click(R.id.apply_btn);
        back();
        // An empty result shows the no-results text in place of the motions.
        assertShown("По фильтру ничего не найдено");
        assertNotShown("1 290,00", "10 000,00");
    }
}
