/*
 * Drives the loans and deposits screens through the running activity, reaching each from the
 * dashboard's Other menu, and checks the texts they show against the stub bank's data. Small
 * helpers open a product list, go back, fire toolbar menu items and collect the text of a view
 * subtree, and each waits on Host.idleFor so the screen settles before the next assertion. Each
 * test follows the user's path in order: a popup is reached only by tapping a list row, and the
 * details or schedule only from that popup.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.view.ExpandableLayout;
import stub.host.Host;

/** Loans (list, popup, details, schedule) and deposits (list, popup, details), and the free-document forms they offer. */
public class LoansDepositsTest extends AppTest {

    /**
     * Reaches the list of one product; product is the menu id tapped after the Other menu, such as
     * R.id.menu_loans or R.id.menu_deposits.
     */
    private void open(int product) {
        dashboard();
        click(R.id.menu_other);
        click(product);
    }

    /**
     * Presses back on the activity, then waits a second so the fragment change finishes before the
     * next lookup.
     */
    private void back() {
        activity.onBackPressed();
        Host.idleFor(1000);
    }

    /**
     * Fires a toolbar item of the top fragment as a tap would, but first fails, with the fragment
     * and the screen text, if the item is hidden, so a test cannot pass through an item the user
     * could not see.
     */
    private void menu(int id) {
        Toolbar toolbar = top().getView().findViewById(R.id.toolbar);
        assertTrue(top() + "\n" + screenText(), toolbar.getMenu().findItem(id).isVisible());
        toolbar.getMenu().performIdentifierAction(id, 0);
        Host.idleFor(1000);
    }

    /**
     * The screen text is read once before the loop, and a failure prints it whole so the missing
     * line can be compared.
     */
    private void assertShown(String... texts) {
        String screen = screenText();
        for (String t : texts) assertTrue(t + " not in\n" + screen, screen.contains(t));
    }

    /**
     * Depth-first walk that appends the text of every TextView under v, one per line, empty ones
     * included; unlike screenText it covers only this subtree, such as one row or the popup.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.widget.TextView) sb.append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void loansListedOverdueFirst() {
        open(R.id.menu_loans);
        top(LoansFragment.class);
        String screen = screenText();
        // Counts the adapter's items rather than the rows laid out on screen: three loans.
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) view(R.id.content)).getAdapter().getItemCount());
        assertShown("Кредит на развитие", "Просроченная задолженность\n180 000,00", "Овердрафт");
        // The loan with overdue debt is placed above the overdraft.
        assertTrue(screen, screen.indexOf("Кредит на развитие") < screen.indexOf("Овердрафт"));
    }

    @Test
    public void loanPopupAndDetailsShowOverdue() {
        open(R.id.menu_loans);
        clickText("Кредит на развитие");
        top(LoanPopupFragment.class);
        assertShown("Договор № КД-2025/117 от 01.08.2025", "Просроченная задолженность", "180 000,00", "14%");
        click(R.id.loan_details);
        top(LoanPropsFragment.class);
        assertShown("Покупка оборудования", "600 000,00", "Просроченный основной долг", "150 000,00",
                "Просроченные проценты", "30 000,00");
    }

    @Test
    public void loanScheduleSumsPaidAndStillToPay() {
        open(R.id.menu_loans);
        clickText("Кредит на развитие");
        click(R.id.loan_schedule);
        top(LoanScheduleFragment.class);
        // paid: the 2025 payment; still to pay: the overdue one and the two planned
        assertShown("Выполненные", "Предстоящие", "Выплачено\n190 000,00", "Осталось выплатить\n511 000,00",
                "В том числе основной долг\n450 000,00", "В том числе проценты\n60 000,00", "В том числе прочие платежи\n1 000,00");
        // a row shows its date and sum; a tap opens its principal, interest, charges and debt left, another closes them
        View list = findText(activity.getWindow().getDecorView(), "Выплачено");
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        // Scrolls the schedule so that payment's row gets laid out; RecyclerView makes views only
        // for visible positions, so findText could otherwise find nothing.
        list.scrollBy(0, 2000);
        Host.idleFor(300);
        View row = findText(activity.getWindow().getDecorView(), "01.09.2025");
        while (!(row instanceof ExpandableLayout)) row = (View) row.getParent();
        // startsWith leaves the rest of the row free; the total 190 000,00 is the 150 000,00
        // principal plus the 40 000,00 interest.
        assertTrue(texts(row), texts(row).startsWith("01.09.2025\n190 000,00 ₽\n150 000,00 ₽\n40 000,00 ₽"));
        // The height is taken before the first tap, so growth after it and a return to exactly
        // this value after the second tap prove the toggle.
        int collapsed = row.getHeight();
        clickText("01.09.2025");
        assertTrue(row.getHeight() > collapsed);
        clickText("01.09.2025");
        assertEquals(collapsed, row.getHeight());
    }

    @Test
    public void loanWithoutScheduleOffersNone() {
        open(R.id.menu_loans);
        clickText("Овердрафт");
        top(LoanPopupFragment.class);
        // GONE rather than INVISIBLE: the schedule button takes no space for a loan without a
        // schedule.
        assertEquals(View.GONE, view(R.id.loan_schedule).getVisibility());
        // Searches only the popup's own view tree, not the whole screen.
        assertFalse(texts(top().getView()).contains("Просроченная задолженность"));
        click(R.id.loan_details);
        assertShown("Кассовые разрывы", "200 000,00");
    }

    /** A loan that the bank sends without a currency: its popup and schedule show the sums without one. */
    @Test
    public void loanWithoutCurrencyShowsItsSchedule() {
        // Does not use open(), because the organization has to be switched on the dashboard before
        // the Other menu is opened.
        dashboard();
        switchOrganization("ИП Петров");
        click(R.id.menu_other);
        click(R.id.menu_loans);
        clickText("Кредит на оборудование");
        top(LoanPopupFragment.class);
        click(R.id.loan_schedule);
        top(LoanScheduleFragment.class);
        // Keeping the newline between label and sum ties each sum to its own label.
        assertShown("Выплачено\n57 500,00", "Осталось выплатить\n57 500,00");
    }

    @Test
    public void depositListedWithPopupAndDetails() {
        open(R.id.menu_deposits);
        top(DepositsFragment.class);
        assertShown("Резерв на налоги", "Закрытие 01.03.2027", "513 900,00");
        clickText("Резерв на налоги");
        top(DepositPopupFragment.class);
        assertShown("Договор № ДД-2026/007 от 01.09.2026", "Следующая выплата процентов", "4 790,00", "11.2%");
        click(R.id.deposit_details);
        top(DepositPropsFragment.class);
        assertShown("Период капитализации", "Ежемесячно", "Срок, дней", "181");
    }

    @Test
    public void productsOfferTheirFreeDocumentForms() {
        open(R.id.menu_loans);
        menu(R.id.action_create);
        top(FreeDocFormFragment.class);
        assertShown("Сумма кредита", "Цель кредита");
        // The first back closes the form and the second the loans list, which leaves the Other
        // menu where the deposits item is tapped.
        back();
        back();
        click(R.id.menu_deposits);
        top(DepositsFragment.class);
        menu(R.id.action_create);
        top(FreeDocFormFragment.class);
        // The deposit form is checked by its own amount label and a term option, which the loan
        // form does not have.
        assertShown("Сумма депозита", "181 день");
    }
}
