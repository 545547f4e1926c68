package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.model.Motion;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import stub.bank.BankServer;
import stub.host.Host;

/** The dashboard, accounts and their statements, as the user meets them after login. */
public class DashboardTest extends AppTest {

    @Test
    public void dashboardShowsBalancesCountersAndHidesSums() {
        dashboard();
        String text = screenText();
        assertTrue(text, text.contains("1 250 000,00 ₽") && text.contains("18 400,00 $"));
        // the turnover of the last day (16.12) of the rouble account: in 154 000, out 27 000
        assertTrue(text, text.contains("154 000,00 ₽") && text.contains("27 000,00 ₽"));
        assertTrue(text, text.contains("На подпись\n2") && text.contains("Возвращены\n1") && text.contains("Календарь бухгалтера\n1 событие"));

        clickText("На подпись");
        top(PaymentsFragment.class);
        activity.onBackPressed();
        Host.idleFor(700);

        // a lone account of its currency: its balance opens its statement
        clickText("1 250 000,00 ₽");
        MotionsFragment statement = top(MotionsFragment.class);
        Host.idleFor(700);
        assertEquals(13, statement.viewModel.motions.stream().filter(m -> m != null).count());
        activity.onBackPressed();
        Host.idleFor(700);

        click(R.id.eye);
        assertFalse(screenText().contains("1 250 000,00 ₽"));
        assertFalse(screenText().contains("18 400,00 $"));
        assertTrue(screenText().contains("••••"));
        // the choice is kept: the statement page hides the balances too
        click(R.id.menu_main_page);
        mainPage();
        assertFalse(screenText().contains("1 250 000,00 ₽"));
        click(R.id.eye);
        assertTrue(screenText().contains("1 250 000,00 ₽"));
    }

    @Test
    public void returnedPaymentsTileShowsItsTipThenTheReturnedPaymentAndMarksThemRead() {
        dashboard();
        clickText("Возвращены");
        // the first visit shows its tip over the list
        top(TipsPopupFragment.class);
        click(R.id.ok);
        top(PaymentsFragment.class);
        String text = screenText();
        assertTrue(text, text.contains("15 300,00") && !text.contains("48 000,00"));
        // "read all" (an overflow item, shown while one is unread): the counter drops here and on the server
        readAll(top(PaymentsFragment.class).toolbar);
        back();
        assertFalse(screenText(), screenText().contains("Возвращены\n1"));
        top(DashboardFragment.class).onRefresh();
        Host.idleFor(1500);
        assertFalse(screenText(), screenText().contains("Возвращены\n1"));
    }

    @Test
    public void urgentAndRejectedDocumentTilesOpenTheirDocumentsAndMarkThemRead() {
        dashboard();
        assertTrue(screenText(), screenText().contains("Срочные документы\n1") && screenText().contains("Возвращённые документы\n1"));
        clickText("Срочные документы");
        top(FreeDocListFragment.class);
        assertTrue(screenText(), screenText().contains("Об изменении тарифов") && !screenText().contains("О приостановлении операций"));
        // opening the urgent document reads it: its counter drops
        clickText("Об изменении тарифов");
        top(FreeDocPopupFragment.class);
        back();
        back();
        assertFalse(screenText(), screenText().contains("Срочные документы\n1"));

        // the rejected documents' first visit shows its tip over the list
        clickText("Возвращённые документы");
        top(TipsPopupFragment.class);
        click(R.id.ok);
        FreeDocListFragment rejected = top(FreeDocListFragment.class);
        assertTrue(screenText(), screenText().contains("Письмо в банк") && !screenText().contains("Запрос справки"));
        // the overflow item "read all" shows while a document is unread; it asks first
        readAll(rejected.toolbar);
        assertFalse(rejected.hasNotViewedDocuments());
        back();
        assertFalse(screenText(), screenText().contains("Возвращённые документы\n1"));
        // the server counts them read too: a refreshed dashboard keeps both at zero
        top(DashboardFragment.class).onRefresh();
        Host.idleFor(1500);
        String text = screenText();
        assertFalse(text, text.contains("Срочные документы\n1") || text.contains("Возвращённые документы\n1"));
        assertTrue(text, text.contains("На подпись\n2"));
    }

    /** The hidden overflow item "read all", visible while something is unread; confirmed in its dialog. */
    private void readAll(androidx.appcompat.widget.Toolbar toolbar) {
        assertTrue(toolbar.getMenu().findItem(R.id.read_btn).isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.read_btn, 0));
        Host.idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick());
        Host.idleFor(700);
    }

    private void back() {
        activity.onBackPressed();
        Host.idleFor(700);
    }

    @Test
    public void mainPageLeadsThroughTheCorporateCardTipsOnce() {
        dashboard();
        click(R.id.menu_main_page);
        MainPageFragment page = mainPage();
        // the rouble account has corporate cards: its page starts the tour of three steps
        android.widget.PopupWindow tip = tip(page, 0);
        String text = texts(tip);
        assertTrue(text, text.contains("Сведения о карте и её лимитах.") && text.contains("Шаг 1 из 3"));
        assertTrue(tip.getContentView().findViewById(R.id.next).performClick());
        Host.idle();
        assertFalse(tip.isShowing());
        tip = tip(page, 1);
        assertTrue(texts(tip).contains("Шаг 2 из 3"));
        // closing ends the tour for good
        assertTrue(tip.getContentView().findViewById(R.id.close).performClick());
        Host.idle();
        assertFalse(page.isCorpCardTipsShown());
        back();
        click(R.id.menu_main_page);
        page = mainPage();
        assertTrue(page.tips == null || page.tips.size() == 0);
    }

    private static android.widget.PopupWindow tip(MainPageFragment page, int step) {
        android.widget.PopupWindow window = page.tips.get(0).get(step).tipWindow;
        assertTrue(window != null && window.isShowing());
        return window;
    }

    private static String texts(android.widget.PopupWindow window) {
        StringBuilder sb = new StringBuilder();
        android.view.ViewGroup content = (android.view.ViewGroup) window.getContentView();
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(List.of(content));
        while (!views.isEmpty()) {
            View v = views.pop();
            if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
            if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        return sb.toString();
    }

    @Test
    public void bookerCalendarShowsEventsOfTheComingDays() {
        dashboard();
        clickText("1 событие");
        top(CalendarBookerFragment.class);
        String text = screenText();
        assertTrue(text, text.contains("Уплата НДФЛ за период с 1 по 22 ноября"));
        assertFalse(text, text.contains("Единый налоговый платёж"));
    }

    @Test
    public void statementShowsTheAccountsMotionsAndOneOperation() {
        dashboard();
        click(R.id.menu_main_page);
        MainPageFragment page = mainPage();
        assertEquals(13, motions(page, "ALL").size());
        assertEquals(5, motions(page, "INCOMING").size());
        assertEquals(8, motions(page, "OUTCOMING").size());
        // fewer than a page (40): the list ends, no loading row waits for more
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            assertFalse(((ru.taltavia.faktura.jur.ui.adapter.OperationAdapter<?>) ((MotionsFragment) f).recyclerView.getAdapter()).needProgress);
        }

        clickText("Платёжное поручение № 2431");
        top(OperationPopupFragment.class);
        String text = screenText();
        assertTrue(text, text.contains("Оплата по договору № 3-СВ, этап 2") && text.contains("154 000,00") && text.contains("Экспорт"));
        back();
        // a write-off is repeated from its operation: the bank's form comes filled from it
        clickText("Платёжное поручение № 108");
        clickText("Повторить");
        top(TransferFragment.class);
        text = screenText();
        assertTrue(text, text.contains("ИФНС России № 1 по г. Москве") && text.contains("Единый налоговый платёж за ноябрь 2026 г."));
    }

    @Test
    public void accountPopupShowsRestrictionsDetailsAndSendsStatement() {
        dashboard();
        switchOrganization("ИП Петров");
        assertTrue(top() + screenText(), screenText().contains("86 350,50 ₽"));
        click(R.id.menu_main_page);
        mainPage();
        clickText("Счёт ИП");
        top(AccountPopupFragment.class);
        String text = screenText();
        assertTrue(text, text.contains("Решение налогового органа о приостановлении операций") && text.contains("12 000,00"));

        click(R.id.account_details);
        top(AccountPropsFragment.class);
        assertTrue(screenText(), screenText().contains("771234567859"));
        activity.onBackPressed();
        Host.idleFor(700);

        click(R.id.account_send_motions);
        top(SendMotionsFragment.class);
        tap(R.id.all);
        ((TextView) view(R.id.email).findViewById(R.id.value)).setText("buh@petrov.example");
        click(R.id.send_btn);
        String mail = BankServer.lastMail();
        assertNotNull(screenText(), mail);
        assertTrue(mail, mail.startsWith("buh@petrov.example: Выписка по счёту 40802810900000000201") && mail.contains("операций 4"));
    }

    @Test
    public void statementFilterByPeriodAndAmountNarrowsEveryTab() {
        MainPageFragment page = statementForPeriod(java.util.Calendar.NOVEMBER, 17, java.util.Calendar.DECEMBER, 17);
        // 17.11-17.12.2026: 02.12, 11.12 and two on 16.12
        assertEquals("1013 1012 1011 1010", ids(motions(page, "ALL")));
        assertEquals("1013 1011", ids(motions(page, "INCOMING")));

        click(R.id.filter_btn);
        com.google.android.material.tabs.TabLayout sumTabs = view(R.id.sum_tabs);
        sumTabs.getTabAt(1).select();
        Host.idle();
        ((TextView) view(R.id.sum_from).findViewById(R.id.value)).setText("50000");
        click(R.id.apply_btn);
        page = mainPage();
        assertEquals("1013 1011", ids(motions(page, "ALL")));
        // nothing left among the write-offs: an empty statement
        assertTrue(motions(page, "OUTCOMING").isEmpty());
    }

    @Test
    public void statementLoadsTheNextPageOnScrollUntilTheEnd() {
        MainPageFragment page = currencyAccountStatement();
        MotionsFragment all = page(page, "ALL");
        // the currency account has 43 motions: a first page of 40, a loading row below it
        assertEquals(40, motions(page, "ALL").size());
        assertTrue(((ru.taltavia.faktura.jur.ui.adapter.OperationAdapter<?>) all.recyclerView.getAdapter()).needProgress);
        for (int i = 0; i < 20 && motions(page, "ALL").size() < 43; i++) {
            all.recyclerView.scrollBy(0, 2000);
            Host.idleFor(300);
        }
        assertEquals(43, motions(page, "ALL").size());
        assertEquals(1110L, motions(page, "ALL").get(42).id);
        assertFalse(((ru.taltavia.faktura.jur.ui.adapter.OperationAdapter<?>) all.recyclerView.getAdapter()).needProgress);
    }

    @Test
    public void statementPageThatFailsToLoadKeepsTheShownMotions() {
        MainPageFragment page = currencyAccountStatement();
        MotionsFragment all = page(page, "ALL");
        assertEquals(40, motions(page, "ALL").size());
        // the bank can no longer be reached: a fresh server, stopped at once
        Host.start().stop();
        for (int i = 0; i < 20 && all.viewModel.motionsLiveData.getValue().status == ru.taltavia.faktura.jur.api.network.Resource.Status.SUCCESS; i++) {
            all.recyclerView.scrollBy(0, 2000);
            Host.idleFor(300);
        }
        Host.idleFor(700);
        // the error names the page after the last motion shown, so the shown list is kept
        ru.taltavia.faktura.jur.api.network.Resource<?> error = all.viewModel.motionsLiveData.getValue();
        assertNotNull(error.parameterValues);
        assertEquals(String.valueOf(motions(page, "ALL").get(39).id), error.parameterValues.get("lastId"));
        assertEquals(40, motions(page, "ALL").size());
    }

    @Test
    public void rangePickerPeriodEndBeforeStartGivesOneDay() {
        // the end picked before the start: the start follows it, a one-day period (15.07)
        assertEquals("1002", ids(motions(statementForPeriod(java.util.Calendar.AUGUST, 21, java.util.Calendar.JULY, 15), "ALL")));

        click(R.id.filter_btn);
        pickPeriod(java.util.Calendar.JULY, 15, java.util.Calendar.AUGUST, 21);
        click(R.id.apply_btn);
        assertEquals("1004 1003 1002", ids(motions(mainPage(), "ALL")));
    }

    /** The statement of the second account (in dollars, 43 motions), from the dashboard. */
    private MainPageFragment currencyAccountStatement() {
        dashboard();
        click(R.id.menu_main_page);
        androidx.viewpager.widget.ViewPager accounts = view(R.id.account_pager);
        accounts.setCurrentItem(1);
        return mainPage();
    }

    /** The first account's statement filtered to a period picked in the range picker, from the dashboard. */
    private MainPageFragment statementForPeriod(int startMonth, int startDay, int endMonth, int endDay) {
        dashboard();
        click(R.id.menu_main_page);
        mainPage();
        click(R.id.filter_btn);
        tap(R.id.month);
        pickPeriod(startMonth, startDay, endMonth, endDay);
        click(R.id.apply_btn);
        return mainPage();
    }

    /** Opens the filter's range picker, taps the start day and then the end day of 2026, confirms. */
    private void pickPeriod(int startMonth, int startDay, int endMonth, int endDay) {
        ru.taltavia.faktura.jur.model.forms.PeriodControl period = view(R.id.period);
        assertTrue(period.container.performClick());
        Host.idleFor(700);
        ru.taltavia.faktura.rangepicker.datepicker.RangeDatePicker picker = view(R.id.datePicker);
        view(R.id.tv_header_date_start).performClick();
        picker.dayPickerView.onDaySelected(2026, startMonth, startDay);
        assertTrue(picker.tvHeaderDateEnd.isActivated());
        picker.dayPickerView.onDaySelected(2026, endMonth, endDay);
        click(R.id.button_positive_dp);
    }

    /** A chip (its click toggles it but reports no click listener). */
    private void tap(int id) {
        view(id).performClick();
        Host.idleFor(700);
    }

    private static String ids(List<Motion> motions) {
        StringBuilder sb = new StringBuilder();
        for (Motion m : motions) sb.append(sb.length() > 0 ? " " : "").append(m.id);
        return sb.toString();
    }

    private MainPageFragment mainPage() {
        Host.idleFor(1500);
        MainPageFragment page = (MainPageFragment) activity.getSupportFragmentManager().findFragmentByTag("MainPageFragment");
        assertNotNull(page);
        return page;
    }

    private static MotionsFragment page(MainPageFragment page, String type) {
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof MotionsFragment && type.equals(((MotionsFragment) f).type)) return (MotionsFragment) f;
        }
        throw new AssertionError("no page " + type);
    }

    private static List<Motion> motions(MainPageFragment page, String type) {
        List<Motion> list = new ArrayList<>();
        // the list holds a null before each day's motions (the day's header)
        for (Motion m : page(page, type).viewModel.motions) if (m != null) list.add(m);
        return list;
    }
}
