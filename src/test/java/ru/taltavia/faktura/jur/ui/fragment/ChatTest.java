package ru.taltavia.faktura.jur.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.ui.MessagesListAdapter;
import ru.taltavia.faktura.jur.AppTest;
import ru.taltavia.faktura.jur.api.chat.ChatAdapter;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import stub.host.Host;

/** The chat with the bank over the stand-in's WebSocket. */
public class ChatTest extends AppTest {

    private ChatFragment chat;

    /** From the dashboard: Other ▸ bank contacts ▸ chat, until the history has arrived. */
    private void openChat() {
        dashboard();
        click(R.id.menu_other);
        click(R.id.menu_contacts);
        clickText("Чат с банком");
        chat = top(ChatFragment.class);
        await(() -> messages().size() >= 3);
    }

    /** The socket's answers come on its own thread: lets them arrive. */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Host.idleFor(300);
    }

    /** The list's items as text, newest first: a message's text, a day header as "[day]". */
    private List<String> items() {
        List<String> out = new ArrayList<>();
        for (MessagesListAdapter.Wrapper w : chat.messagesAdapter.items) {
            out.add(w.item instanceof Date ? "[" + new SimpleDateFormat("dd.MM.yyyy").format((Date) w.item) + "]" : w.item.toString());
        }
        return out;
    }

    private List<Message> messages() {
        List<Message> out = new ArrayList<>();
        for (MessagesListAdapter.Wrapper w : chat.messagesAdapter.items) if (w.item instanceof Message) out.add((Message) w.item);
        return out;
    }

    private void send(String text) {
        type(R.id.message_input, text);
        click(R.id.message_send_button);
    }

    @Test
    public void chatWithTheBank() {
        openChat();
        String today = "[" + new SimpleDateFormat("dd.MM.yyyy").format(new Date()) + "]";
        assertTrue(screenText(), screenText().contains("Анна, оператор банка"));

        send("Когда будет готова выписка?");
        await(() -> messages().size() >= 5);
        String answer = "Сообщение № 3 получено: «Когда будет готова выписка?». Оператор ответит в течение 15 минут.";
        // newest first; each day's header follows its oldest message (shown above it); the sent message once
        assertEquals(List.of(answer, "Когда будет готова выписка?", today, "Спасибо!",
                "Здравствуйте! Справка будет готова в течение двух рабочих дней и придёт в разделе «Документы».",
                "Здравствуйте! Подскажите, когда будет готова справка об оборотах?", "[05.12.2026]"), items());
        assertTrue(messages().get(1).isOutgoing());
        assertEquals(Long.valueOf(4), messages().get(1).id);
        assertTrue(screenText(), screenText().contains(answer));
        assertEquals("", ((android.widget.TextView) view(R.id.message_input)).getText().toString());
        up();
        assertTrue(String.valueOf(top()), !(top() instanceof ChatFragment));
    }

    /** History that repeats shown messages adds nothing; a socket that fails shows the error and retry; no send then. */
    @Test
    public void historyRepeatsAndLostConnection() {
        openChat();
        List<String> before = items();
        new ChatAdapter(chat).onTextMessage(chat.webSocket, "{\"result\":0,\"info\":{\"type\":\"HISTORY\"},\"messages\":"
                + "[{\"id\":3,\"msg\":\"Спасибо!\",\"date\":\"05.12.2026 10:17:05\",\"senderType\":\"FROM_USER\"}]}");
        Host.idleFor(300);
        assertEquals(before, items());

        Host.start(); // the server goes away (and comes back without the session)
        await(() -> chat.webSocket == null);
        assertEquals(View.VISIBLE, view(R.id.repeat_button).getVisibility());
        assertTrue(screenText().contains(activity.getString(R.string.error_no_network)));
        send("Вы здесь?");
        assertEquals(before, items());
        assertEquals("Вы здесь?", ((android.widget.TextView) view(R.id.message_input)).getText().toString());

        click(R.id.repeat_button); // connects, but the chat is refused without a session: the error again
        await(() -> chat.webSocket == null);
        assertEquals(View.VISIBLE, view(R.id.repeat_button).getVisibility());
        assertEquals(before, items());
    }
}
