/*
 * Drives the payments screens through the UI against the stub bank: the tabbed lists by state, new
 * transfer forms and their checks, signing and sending with the one-time code, revoke, delete,
 * group signing, drafts kept on the device, templates, and the counterparty and INN lookups. The
 * form steps find a field's input by its request key through TransferFragment's formLayout, type
 * into it and let the posted work run, so validation and masks react as they do to typing. tab
 * taps the real tab view, then reads the texts of that page, found in the ViewPager's child
 * fragment manager by the tag its adapter gives each page. One-time codes go into the code view,
 * either a fixed wrong one or the last one the stub bank issued.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;


import org.junit.Test;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.datamanager.PaymentDraftStorage;
import ru.taltavia.faktura.jur.model.forms.FormLayout;
import ru.taltavia.faktura.jur.model.forms.InnFieldControl;
import ru.taltavia.faktura.jur.model.forms.RadiobuttonControl;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmFragment;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.dialog.EmailSavedFragment;
import ru.taltavia.faktura.jur.ui.view.OtpCodeView;
import stub.bank.BankServer;
import stub.host.Host;

/** Payments: the lists by state, a new payment, signing with the one-time code, revoke, delete, drafts, templates. */
public class PaymentsTest extends AppTest {

    /** Tabs of the payments screen (PaymentsTabFragment.tabOrder). */
    static final int PROCESSED = 0, TO_SIGN = 1, DRAFT = 2, WAIT = 4;

    @Test
    public void paymentToSignIsSignedWithTheCodeAndTheListRefreshed() {
        dashboard();
        click(R.id.menu_payments);
        // The to-sign tab holds the newly created payment 109 but not 107, which is already
        // processed.
        String toSign = tab(TO_SIGN);
        assertTrue(toSign, toSign.contains("АО «Северный ветер»\n№ 109 от 16.12.2026\nСоздан"));
        assertFalse(toSign, toSign.contains("№ 107"));
        assertTrue(tab(PROCESSED).contains("№ 107 от 02.12.2026\nИсполнен"));
        // Returns to the to-sign tab, since reading the processed tab left that page selected.
        tab(TO_SIGN);
        clickText("№ 109");
        top(OperationPopupFragment.class);
        clickText("Подписать");
        top(ConfirmFragment.class);
        // The confirmation shows the bank's commission for this payment before the code is
        // entered.
        assertTrue(screenText(), screenText().contains("Комиссия: 192,00 ₽"));
        // A wrong code keeps the confirmation open with an error, and the right one then passes.
        otp("000000");
        assertTrue(screenText().contains("Неверный код подтверждения"));
        top(ConfirmFragment.class);
        otp(BankServer.lastOtp());
        top(ConfirmedFragment.class);
        assertTrue(screenText().contains("Документ подписан"));
        clickText("Готово");
        // After Готово the same tab is refreshed and shows 109 as signed.
        assertTrue(tab(TO_SIGN).contains("№ 109 от 16.12.2026\nПодписан"));
    }

    @Test
    public void newPaymentIsCheckedThenSentWithTheBanksCommission() {
        // Sending the empty form first shows the required-field errors.
        openForm("Контрагенту");
        clickText("Отправить");
        String errors = screenText();
        assertTrue(errors, errors.contains("Укажите получателя"));
        assertTrue(errors, errors.contains("Укажите ИНН"));
        // Five digits fail the length rule.
        field("payeeInn", "12345");
        clickText("Отправить");
        assertTrue(screenText().contains("ИНН состоит из 10 или 12 цифр"));
        field("payee", "ООО «Вектор»");
        field("payeeInn", "7704567896");
        field("payeeAccount", "40702810100000004401");
        // Tapping the BIC field opens the bank search; performClick is true only when the field
        // has a click listener.
        assertTrue(control("payeeBankBic").performClick());
        Host.idleFor(700);
        // The query is set without submitting it; the wait lets the search run and its results
        // show.
        top(SearchItemFragment.class).searchView.setQuery("Северо-Запад", false);
        Host.idleFor(2000);
        clickText("Северо-Западный банк-образец");
        field("sum", "1000");
        field("purpose", "Оплата по счёту № 7");
        clickText("Отправить");
        Host.idleFor(1000);
        top(ConfirmFragment.class);
        // This payment's commission differs from the signed one above: 40,00 rather than 192,00.
        assertTrue(screenText(), screenText().contains("Комиссия: 40,00 ₽"));
        otp(BankServer.lastOtp());
        top(ConfirmedFragment.class);
        assertTrue(screenText().contains("Документ отправлен"));
    }

    @Test
    public void draftIsKeptOnTheDeviceAcrossARestart() {
        openForm("Физлицу");
        field("payee", "Петров Пётр Петрович");
        // Leaving the filled form saves it as a draft and announces it with a toast.
        activity.onBackPressed();
        Host.idleFor(700);
        assertEquals("Черновик сохранён", latestToast());
        // Takes the activity down in lifecycle order, as when the app is closed.
        controller.pause().stop().destroy();
        PaymentDraftStorage.instance = null; // the process ends with the app: what is left is on the device
        launch();
        login(LOGIN, PASSWORD);
        Host.idleFor(1500);
        // After the restart the login may stop at the e-mail prompt, its confirmation and the push
        // offer; each is answered only if it is on top, in this order.
        if (top() instanceof GatherEmailFragment) {
            type(R.id.email, "buh@romashka.ru");
            click(R.id.send_btn);
        }
        if (top() instanceof EmailSavedFragment) click(R.id.btn_ok);
        if (top() instanceof PushActivateFragment) click(R.id.later_btn);
        click(R.id.menu_payments);
        String drafts = tab(DRAFT);
        assertTrue(drafts, drafts.contains("Петров Пётр Петрович\nФизлицу"));
        clickText("Петров Пётр Петрович");
        top(TransferFragment.class);
        // The draft reopens in the form with the payee it was saved with.
        assertEquals("Петров Пётр Петрович", ((TextView) control("payee")).getText().toString());
    }

    @Test
    public void sentPaymentIsRevokedAndAPaymentToSignDeleted() {
        dashboard();
        click(R.id.menu_payments);
        tab(WAIT);
        clickText("№ 111");
        // The first Отозвать opens the reason input, and the second, after the reason is typed,
        // confirms the revocation.
        clickText("Отозвать");
        ((EditText) view(R.id.reason)).setText("Ошибка в реквизитах");
        clickText("Отозвать");
        top(ConfirmedFragment.class);
        assertTrue(screenText().contains("Документ отозван"));
        clickText("Готово");
        // Once revoked, the payment leaves the waiting tab and shows among the processed with its
        // new state.
        assertFalse(tab(WAIT).contains("№ 111"));
        assertTrue(tab(PROCESSED).contains("№ 111 от 17.12.2026\nОтозван"));
        // its card shows the latest state of its history, and the row keeps it
        clickText("№ 111");
        // The state view holds its text in a child with id name; startsWith allows more text after
        // the state.
        String state = ((TextView) view(R.id.state).findViewById(R.id.name)).getText().toString();
        assertTrue(state, state.startsWith("Отозван"));
        activity.onBackPressed();
        Host.idleFor(700);
        // Back on the list, the row keeps the revoked state instead of the state it was loaded
        // with.
        assertTrue(tab(PROCESSED).contains("№ 111 от 17.12.2026\nОтозван"));
        tab(TO_SIGN);
        clickText("№ 109");
        // The first Удалить is the popup's action and the second confirms it.
        clickText("Удалить");
        clickText("Удалить");
        top(ConfirmedFragment.class);
        assertTrue(screenText().contains("Документ удалён"));
        clickText("Готово");
        assertFalse(tab(TO_SIGN).contains("№ 109"));
    }

    @Test
    public void bottomNavigationLeavesThePaymentsScreen() {
        dashboard();
        click(R.id.menu_payments);
        // The drafts tab is empty because no draft is saved in this test.
        assertTrue(tab(DRAFT).contains("Нет черновиков"));
        click(R.id.menu_dashboard);
        top(DashboardFragment.class);
        // The tab fragment is removed from the activity's fragment manager, not only hidden, once
        // the dashboard is chosen.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("PaymentsTabFragment"));
    }

    @Test
    public void paymentsToSignAreSignedTogether() {
        // Two payments chosen; the group screen shows their count and their total.
        PaymentsFragment page = chooseToSign("№ 109", "№ 110");
        signChosen(page);
        assertTrue(screenText().contains("2 платежа на сумму 60 500,00 ₽"));
        // the up arrow goes back to the chosen payments, which are signed from there again
        up();
        assertFalse(String.valueOf(top()), top() instanceof GroupSignFragment);
        // The same page's action mode still holds the choice, so the group signing opens again
        // from it.
        signChosen(page);
        clickText("Подписать");
        top(ConfirmFragment.class);
        otp(BankServer.lastOtp());
        String result = screenText();
        // Every chosen payment is sent after the one code.
        assertTrue(result, result.contains("Все платежи отправлены"));
    }

    @Test
    public void groupSigningEmptiedByDeletingItsPaymentHasNothingToSign() {
        // One payment chosen, so deleting it leaves the group empty.
        GroupSignFragment sign = signChosen(chooseToSign("№ 109"));
        // the row swiped to the left shows its delete action
        androidx.recyclerview.widget.RecyclerView list = sign.recyclerView;
        // The first laid-out row, the only payment in the group.
        View row = list.getChildAt(0);
        // Every event is at the row's vertical middle, so the gesture stays inside that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // The gesture starts 10 px from the list's right edge.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        // Ten moves of 30 px each, 16 ms apart, drag the touch 300 px to the left in all.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, android.view.MotionEvent.ACTION_MOVE, list.getWidth() - 10 - i * 30, y, 0));
        }
        // Lifts where the last move ended, width minus 310 px, one 16 ms step later at 176 ms.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 176, android.view.MotionEvent.ACTION_UP, list.getWidth() - 310, y, 0));
        Host.idleFor(700);
        clickText("Удалить");
        // With nothing left, the empty text shows and the sign button is not shown; isShown also
        // counts hidden parents.
        assertTrue(screenText(), screenText().contains("Платежей на подпись нет"));
        assertFalse(view(R.id.sign_btn).isShown());
    }

    /** The to-sign tab in its choice mode with the payments of these numbers chosen; returns the tab's page. */
    private PaymentsFragment chooseToSign(String... numbers) {
        dashboard();
        click(R.id.menu_payments);
        tab(TO_SIGN);
        // The tab fragment is found by its tag on the activity's fragment manager.
        PaymentsTabFragment tabs = (PaymentsTabFragment) activity.getSupportFragmentManager().findFragmentByTag("PaymentsTabFragment");
        // Turns on choice mode through the toolbar item as a tap would.
        tabs.toolbar.getMenu().performIdentifierAction(R.id.choice_btn, 0);
        Host.idleFor(500);
        // Each number's row is tapped in turn and added to the choice.
        for (String number : numbers) clickText(number);
        // A FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this
        // tag finds the to-sign page.
        return (PaymentsFragment) tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + tabs.viewPager.getId() + ":" + TO_SIGN);
    }

    /** The action mode's sign button: the chosen payments open in the group signing. */
    private GroupSignFragment signChosen(PaymentsFragment page) {
        // The sign action lives in the page's action mode, started by choice mode, not in the
        // toolbar.
        page.choiceHelper.actionMode.getMenu().performIdentifierAction(R.id.sign_btn, 0);
        Host.idleFor(1000);
        return top(GroupSignFragment.class);
    }

    @Test
    public void paymentFromATemplatePassesTheWarningOnlyWhenContinued() {
        dashboard();
        click(R.id.menu_new_document);
        clickText("Аренда офиса");
        // The tips popup may cover the form; it is dismissed only when it shows.
        if (top() instanceof TipsPopupFragment) clickText("Понятно");
        top(TransferFragment.class);
        // The template fills the payee's INN.
        assertEquals("7812345675", ((TextView) control("payeeInn")).getText().toString());
        // A sum larger than the account balance brings up a warning rather than a field error.
        field("sum", "2000000");
        clickText("Отправить");
        assertTrue(screenText().contains("Сумма платежа больше остатка на счёте 40702810400000000101"));
        // Назад returns to the form; sending again brings the warning back, and Продолжить passes
        // it on to the confirmation.
        clickText("Назад");
        top(TransferFragment.class);
        clickText("Отправить");
        clickText("Продолжить");
        top(ConfirmFragment.class);
    }

    @Test
    public void counterpartyFoundByNameOrInnFillsThePayee() {
        openForm("Контрагенту");
        assertTrue(control("payeeSearchByInn").performClick());
        Host.idleFor(700);
        SearchContragentFragment search = top(SearchContragentFragment.class);
        // Digits match the first company and not the second; a word then finds the second by its
        // name.
        search.searchEditText.setText("50098");
        Host.idleFor(2000);
        assertTrue(screenText(), screenText().contains("ООО «Пример-Сервис»"));
        assertFalse(screenText().contains("АО «Северный ветер»"));
        search.searchEditText.setText("ветер");
        Host.idleFor(2000);
        clickText("АО «Северный ветер»");
        Host.idleFor(1000);
        top(TransferFragment.class);
        // Choosing the counterparty fills the payee, INN and account, and its bank's name shows.
        assertEquals("АО «Северный ветер»", ((TextView) control("payee")).getText().toString());
        assertEquals("7812345675", ((TextView) control("payeeInn")).getText().toString());
        assertEquals("40702810500000007702", ((TextView) control("payeeAccount")).getText().toString());
        assertTrue(screenText().contains("Северо-Западный банк-образец"));
    }

    @Test
    public void innTypedInTheFormIsCheckedByTheBank() {
        openForm("Контрагенту");
        // The INN control is kept to read its circles layout, where the bank's check result
        // appears.
        InnFieldControl inn = (InnFieldControl) ((TransferFragment) top()).formLayout.getControl("payeeInn");
        field("payeeInn", "12345");
        Host.idleFor(2000);
        assertEquals(View.GONE, inn.circlesLayout.getVisibility()); // a value the form refuses is not sent
        field("payeeInn", "7812345670");
        Host.idleFor(2000);
        // An INN of valid length is sent for checking and one result circle appears; tapping it
        // opens the check details.
        assertEquals(1, inn.circlesLayout.getChildCount());
        assertTrue(inn.circlesLayout.performClick());
        Host.idleFor(700);
        top(InnCheckFragment.class);
        assertTrue(screenText(), screenText().contains("ИНН не прошёл проверку контрольных цифр"));
    }

    @Test
    public void chosenWayShowsItsFieldsAndThePhoneIsTypedThroughTheMask() {
        openForm("Физлицу");
        FormLayout form = ((TransferFragment) top()).formLayout;
        RadiobuttonControl by = (RadiobuttonControl) form.getControl("payeeBy");
        // The form starts with payment by account and the phone field hidden.
        assertEquals("ACCOUNT", by.getValue());
        assertEquals(View.GONE, form.getControl("payeePhone").getVisibility());
        by.radioGroup.getChildAt(1).performClick();
        // The second radio button switches to the phone; the idle lets the form update which
        // controls are visible.
        Host.idle();
        assertEquals("PHONE", by.getValue());
        assertEquals(View.GONE, form.getControl("payeeAccount").getVisibility());
        assertEquals(View.VISIBLE, form.getControl("payeePhone").getVisibility());

        field("payee", "Петров Пётр Петрович");
        field("payeePhone", "912345");
        // Six digits fill the mask from the left, and the last four places stay as underscores.
        assertEquals("+7 (912) 345-__-__", ((TextView) control("payeePhone")).getText().toString());
        field("sum", "500");
        field("purpose", "Возврат займа");
        clickText("Отправить");
        String errors = screenText();
        // the hidden account is not asked for; the phone lacks digits
        assertTrue(errors, errors.contains("Номер телефона из 10 цифр") && !errors.contains("Укажите счёт"));

        // With all ten digits the mask is full, while the control's value keeps only the digits.
        field("payeePhone", "9123456789");
        assertEquals("+7 (912) 345-67-89", ((TextView) control("payeePhone")).getText().toString());
        assertEquals("9123456789", form.getControl("payeePhone").getValue());
        clickText("Отправить");
        Host.idleFor(1000);
        top(ConfirmFragment.class);
    }

    @Test
    public void templateIsFoundAmongAllAndOpened() {
        dashboard();
        click(R.id.menu_new_document);
        click(R.id.templates_all);
        Toolbar toolbar = top(TemplateSearchFragment.class).getView().findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Before any query every template is listed, in this order.
        assertTrue(screenText(), screenText().contains("Аренда офиса\nЕдиный налоговый платёж\nОбслуживание оргтехники\nОплата подряда Сидоровой"));
        search.setQuery("нет такого", false);
        Host.idle();
        // A query that matches nothing shows the empty text.
        assertTrue(screenText().contains(activity.getString(R.string.no_objects)));
        // each word of the query starts a word of the template: "о" alone does not find "Обслуживание оргтехники"
        search.setQuery("о п", false);
        Host.idle();
        assertTrue(screenText().contains("Оплата подряда Сидоровой") && !screenText().contains("Обслуживание оргтехники"));
        // Two prefixes, one for each word, leave only that template.
        search.setQuery("обслуж орг", false);
        Host.idle();
        assertFalse(screenText().contains("Аренда офиса"));
        clickText("Обслуживание оргтехники");
        Host.idleFor(1000);
        top(TransferFragment.class);
        // The opened template fills its payee's INN into the form.
        assertEquals("5009876546", ((TextView) control("payeeInn")).getText().toString());
    }

    // ------------------------------------------------------------------ steps

    private void openForm(String type) {
        // Opens the new-document screen and taps the transfer type by its text, dismissing the
        // tips popup if it shows first.
        dashboard();
        click(R.id.menu_new_document);
        clickText(type);
        if (top() instanceof TipsPopupFragment) clickText("Понятно");
        top(TransferFragment.class);
    }

    /** The input of the form field of this request key. */
    private View control(String key) {
        // Looked up by tag on each call, so it reaches the open form whichever fragment is on top;
        // with no form open the lookup is null and the step fails.
        TransferFragment form = (TransferFragment) activity.getSupportFragmentManager().findFragmentByTag("TransferFragment");
        // Each control's input is its child view with id value.
        return form.formLayout.getControl(key).findViewById(R.id.value);
    }

    /** Types into the form field of this request key. */
    private void field(String key, String text) {
        // The field is focused first, giving it the state it has when the user types into it.
        EditText value = (EditText) control(key);
        value.requestFocus();
        value.setText(text);
        // Lets the watchers and checks posted by the change run before the next step.
        Host.idle();
    }

    private void otp(String code) {
        ((OtpCodeView) view(R.id.otp_code_view)).getEditText().setText(code);
        // Waits so the code is checked and the next screen shows.
        Host.idleFor(700);
    }

    /** Taps a tab in the tab strip of the payments screen (shown, as the user sees it) and returns the texts of its page. */
    private String tab(int position) {
        PaymentsTabFragment tabs = (PaymentsTabFragment) activity.getSupportFragmentManager().findFragmentByTag("PaymentsTabFragment");
        View strip = tabs.tabLayout.getTabAt(position).view;
        // The tab must be shown and have a visible area on screen, so a hidden tab strip fails
        // here.
        assertTrue("the tab strip is hidden", strip.isShown() && strip.getGlobalVisibleRect(new Rect()));
        assertTrue(strip.performClick());
        Host.idleFor(1000);
        // The page is found by the tag the pager's adapter gives it.
        Fragment page = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + tabs.viewPager.getId() + ":" + position);
        StringBuilder sb = new StringBuilder();
        texts(page.getView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Unlike the loans tests' helper, empty texts are skipped, so blank views add no blank
        // lines.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }
}
