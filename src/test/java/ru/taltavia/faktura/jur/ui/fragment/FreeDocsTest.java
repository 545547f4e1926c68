/*
 * Exercises free documents: groups and their lists, a document's card, new letters sent with a
 * one-time code or saved as drafts, an attachment saved through the system picker, deletion, form
 * checks, and raw requests made with the app's own network classes. The navigation helpers build
 * on each other: docs opens the groups from the Other menu, newDoc then uses the toolbar's create
 * item and fills the form, and backToGroup returns from a confirmation to the group's tabs.
 * request, send, upload and view skip the screens: they build a Request whose parse runs the app's
 * ErrorHandler and keeps the raw JSON. send runs it through NetworkConnection against the stub
 * bank, so a test sees what the server answers or refuses.
 */
package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.api.network.handler.ErrorHandler;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.dialog.ConfirmedFragment;
import ru.taltavia.faktura.jur.ui.view.OtpCodeView;
import ru.taltavia.faktura.network.exception.CustomRequestException;
import ru.taltavia.faktura.network.impl.NetworkConnection;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.utils.FileInfo;
import stub.bank.BankServer;
import stub.host.Host;

/** Free documents to and from the bank: groups, lists, a document's card, a new document, a file, deletion. */
public class FreeDocsTest extends AppTest {

    /**
     * With a null group this stops at the list of groups; otherwise it opens the named group as
     * well.
     */
    private void docs(String group) {
        dashboard();
        click(R.id.menu_other);
        click(R.id.menu_free_doc);
        top(FreeDocGroupsFragment.class);
        if (group != null) {
            clickText(group);
            top(FreeDocGroupFragment.class);
        }
    }

    private void menu(int id) {
        // The item must be visible before it is performed, so an item hidden by the app fails the
        // test instead of firing anyway.
        Toolbar toolbar = top().getView().findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        Host.idleFor(700);
    }

    /** A new document of the type with the form's text fields filled in order. */
    private void newDoc(String group, String type, String... values) {
        docs(group);
        menu(R.id.create);
        // The list of types comes up only in some cases; when create opens the form directly, the
        // type is not picked.
        if (top() instanceof FreeDocTypesFragment) clickText(type);
        top(FreeDocFormFragment.class);
        List<EditText> fields = new ArrayList<>();
        // Values fill the visible fields in depth-first layout order. Fewer values leave the last
        // fields empty; more values than fields make get throw.
        edits(view(R.id.form_layout), fields);
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        Host.idle();
    }

    private static void edits(View v, List<EditText> out) {
        // Hidden fields are left out so they do not shift the order the values are matched by.
        if (v instanceof EditText && v.isShown()) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), out);
    }

    /** Leaves the confirmation and goes back to the group's lists, then opens a tab of them. */
    private void backToGroup(String tab) {
        clickText("Готово");
        // Steps back at most four times until the group is on top; if it takes more, the check
        // below fails.
        for (int i = 0; i < 4 && !(top() instanceof FreeDocGroupFragment); i++) {
            activity.onBackPressed();
            Host.idleFor(500);
        }
        top(FreeDocGroupFragment.class);
        clickText(tab);
    }

    @Test
    public void groupsListAndCard() {
        docs(null);
        String text = screenText();
        // The unread counter 1 stands right after the group's name.
        assertTrue(text, text.contains("Письма\n1\n") && text.contains("Кредиты") && text.contains("Депозиты"));
        clickText("Письма");
        text = screenText();
        assertTrue(text, text.contains("Запрос справки\nИсполнен 05.12.2026") && text.contains("Об изменении тарифов\nПолучен 14.12.2026"));
        clickText("Об изменении тарифов");
        top(FreeDocPopupFragment.class);
        text = screenText();
        assertTrue(text, text.contains("Об изменении тарифов с 01.01.2027") && text.contains("tarify-2027.txt"));
        assertEquals(View.VISIBLE, view(R.id.answer).getVisibility());
    }

    @Test
    public void newDocumentSentWithCodeAndListed() {
        newDoc("Письма", "Письмо в банк", "Справка", "Просим выдать справку");
        click(R.id.send_btn);
        ((OtpCodeView) view(R.id.otp_code_view)).getEditText().setText(BankServer.lastOtp());
        Host.idleFor(1000);
        top(ConfirmedFragment.class);
        // The sent letter waits under "Ожидают" as document № 14.
        backToGroup("Ожидают");
        String text = screenText();
        assertTrue(text, text.contains("№ 14 от ") && text.contains("Письмо в банк"));
    }

    @Test
    public void attachmentDownloadedIntoAppFiles() throws Exception {
        docs("Письма");
        clickText("Об изменении тарифов");
        clickText("tarify-2027.txt");
        // Tapping the attachment asks the system where to create a file titled with its name. The
        // test answers with a file in the app's files directory, and the app writes the downloaded
        // content into it.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
        assertEquals("tarify-2027.txt", pick.intent.getStringExtra(Intent.EXTRA_TITLE));
        File file = new File(activity.getFilesDir(), "tarify.txt");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Host.idleFor(1000);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).startsWith("Тарифы с 01.01.2027"));
        // the next letter opened after the download is the one chosen
        activity.onBackPressed();
        Host.idleFor(500);
        // A different letter opened after the download must show its own card, without the earlier
        // attachment.
        clickText("Запрос справки");
        top(FreeDocPopupFragment.class);
        String text = screenText();
        assertTrue(text, text.contains("Справка об оборотах") && !text.contains("tarify-2027.txt"));
    }

    @Test
    public void draftSavedThenDeleted() {
        newDoc("Письма", "Письмо в банк", "Черновик", "Удалить");
        // Saving keeps a draft without sending and without a code.
        click(R.id.save_btn);
        assertTrue(screenText().contains("Письмо сохранено"));
        backToGroup("Ожидают");
        clickText("Письмо в банк");
        click(R.id.delete);
        // Deletion asks first; the positive button confirms it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        Host.idleFor(1000);
        backToGroup("Ожидают");
        assertFalse(screenText().contains("Письмо в банк"));
    }

    @Test
    public void formRules() {
        // a type without its own form gets the bank's common letter form
        newDoc("Письма", "Запрос справки");
        String text = screenText();
        assertTrue(text, text.contains("Тема") && text.contains("Текст"));
        // required fields left empty: their messages, nothing sent
        click(R.id.send_btn);
        text = screenText();
        assertTrue(text, text.contains("Укажите тему") && text.contains("Напишите текст"));
        top(FreeDocFormFragment.class);
    }

    /** An app Request about a document that answers with the bank's JSON; errors are thrown as the app throws them. */
    private static Request request(String path, NetworkConnection.Method method, long documentId) {
        // parse lets ErrorHandler throw on an error answer from the bank, and otherwise wraps the
        // body under "json" for send to read.
        Request request = new Request(path, method) {
            @Override
            public Bundle parse(String response) throws org.json.JSONException, CustomRequestException {
                ErrorHandler.processErrors(response);
                Bundle answer = new Bundle();
                answer.putString("json", response);
                return answer;
            }
        };
        request.appendParameter("documentId", documentId);
        return request;
    }

    private static String send(Request request) throws Exception {
        // execute runs the request and returns the Bundle made by parse, from which the raw JSON
        // is taken.
        return new NetworkConnection(new NetworkConnection.Handler() { }, null, request).execute().getString("json");
    }

    /** The app's multipart request (a Request carrying a FileInfo) to the bank's upload of a document's file. */
    private String upload(long documentId, File content) throws Exception {
        // The Parcel is written in the order name, length, Uri and rewound with setDataPosition(0)
        // so FileInfo reads it from the start. It is recycled right after the constructor, so the
        // constructor must read it at once.
        Parcel p = Parcel.obtain();
        p.writeString(content.getName());
        p.writeLong(content.length());
        p.writeParcelable(Uri.fromFile(content), 0);
        p.setDataPosition(0);
        Request request = request("json/attachments/upload", NetworkConnection.Method.POST, documentId);
        request.properties = 0x1000_0000;
        request.file = new FileInfo(p);
        p.recycle();
        return send(request);
    }

    /** The app's request for a letter's card; a GET carries documentId in its query, a POST in its body. */
    private String view(long documentId, NetworkConnection.Method method) throws Exception {
        return send(request("json/freedocuments/view", method, documentId));
    }

    @Test
    public void aRequestWithoutQueryCarriesOnlyItsOwnParameters() throws Exception {
        dashboard();
        // the same kept-alive connection: a query, then a body alone
        assertTrue(view(901, NetworkConnection.Method.GET).contains("Об изменении тарифов с 01.01.2027"));
        // The POST must return letter 902's card, so no documentId from the query of the earlier
        // GET is carried into it.
        String card = view(902, NetworkConnection.Method.POST);
        assertTrue(card, card.contains("Справка об оборотах"));
    }

    @Test
    public void fileUploadedToDraftButNotAnEmptyOne() throws Exception {
        newDoc("Письма", "Письмо в банк", "С договором", "Договор во вложении");
        click(R.id.save_btn);
        backToGroup("Ожидают");
        clickText("Письмо в банк");
        // The id of the saved draft, taken from its open card.
        long id = top(FreeDocPopupFragment.class).freeDoc.id;
        File empty = new File(activity.getFilesDir(), "empty.txt");
        // A zero-length file: the bank refuses it with "Файл пустой", which ErrorHandler raises as
        // a CustomRequestException in parse. The AssertionError is not caught, so an accepted
        // empty file fails the test.
        Files.write(empty.toPath(), new byte[0]);
        try {
            upload(id, empty);
            throw new AssertionError("an empty file was taken");
        } catch (CustomRequestException e) {
            assertEquals("Файл пустой", e.getMessage());
        }
        File contract = new File(activity.getFilesDir(), "dogovor.txt");
        Files.write(contract.toPath(), "Договор № 14".getBytes(StandardCharsets.UTF_8));
        // A non-empty file is accepted, and reopening the draft lists it among its files.
        upload(id, contract);
        activity.onBackPressed();
        Host.idleFor(500);
        clickText("Письмо в банк");
        assertTrue(screenText().contains("dogovor.txt"));
    }
}
