/*
 * Receives WebSocket callbacks for a chat screen and turns them into UI changes on a ChatFragment.
 * Each callback that touches the UI posts a Runnable to the delegate's view, so the work runs on
 * the UI thread instead of the socket's thread. On connect it sends a CREATE_CHAT request. The
 * CHAT reply stores the chat id and the client–server clock offset and asks the fragment to load
 * history. HISTORY replies append older messages with day headers, and INCOMING replies add new
 * messages at the start. Connect errors and disconnects show a no-network empty state and drop the
 * fragment's socket reference.
 */
package ru.taltavia.faktura.jur.api.chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ru.taltavia.faktura.chat.AppUtils;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.ui.MessagesListAdapter;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;
import ru.taltavia.faktura.jur.datamanager.BanksHelper;
import ru.taltavia.faktura.jur.model.User;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.jur.ui.fragment.ChatFragment;
import ru.taltavia.faktura.jur.ui.view.ViewState;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.rangepicker.LogUtils;

public class ChatAdapter extends WebSocketAdapter {
    /**
     * The log tag is taken from the WebSocket class name, not from this adapter.
     */
    public static final String TAG = WebSocket.class.getSimpleName();

    public interface Delegate {
        View getView();
    }

    /**
     * Every posted Runnable casts this to ChatFragment, so the delegate passed in must be a
     * ChatFragment or those casts fail.
     */
    public Delegate delegate;

    public ChatAdapter(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Called by the socket library when the connection cannot be opened, before any reply arrives.
     */
    @Override
    public void onConnectError(WebSocket websocket, WebSocketException cause) {
        LogUtils.d(TAG, "onStateChanged: " + (cause == null ? "" : cause.getMessage()));
        delegate.getView().post(new Runnable() {
            @Override
            public void run() {
                ChatFragment fragment = (ChatFragment) delegate;
                ViewState viewState = fragment.viewState;
                TextView emptyText = viewState.emptyText;
                if (emptyText != null) {
                    emptyText.setText(R.string.error_no_network);
                }
                viewState.setEmptyShowWithoutText(0, 8);
                // Clearing the fragment's reference signals that no live socket remains, so the
                // fragment has to open a new one.
                fragment.webSocket = null;
            }
        });
    }

    /**
     * The only outgoing message this adapter sends itself; later traffic starts from the CHAT
     * reply to this request.
     */
    @Override
    public void onConnected(final WebSocket websocket, Map<String, List<String>> headers) {
        LogUtils.d(TAG, "onConnected");
        delegate.getView().post(new Runnable() {
            @Override
            public void run() {
                ChatFragment fragment = (ChatFragment) delegate;
                Long bankId = fragment.bankId;
                String employerInn = fragment.employerInn;
                String employerName = fragment.employerName;
                // With a null payload the request object holds only the "type" field, and the
                // properties below are added to it.
                ChatRequest request = new ChatRequest(ChatRequest.Type.CREATE_CHAT, null, null);
                if (bankId != null) {
                    request.requestObject.addProperty("bankId", bankId);
                    request.requestObject.addProperty("employerInn", employerInn);
                    request.requestObject.addProperty("employerName", employerName);
                } else {
                    // Without a bank id the request is still sent, only without the bank and
                    // employer fields, and the problem is recorded as an exception report.
                    AppUtils.recordException(new RuntimeException("chat newChat bankId is null"));
                }
                User user = BanksHelper.instance.user;
                // The client id is sent only when a user is loaded and the id is non-empty.
                if (user != null && !TextUtils.isEmpty(user.absClientId)) {
                    request.requestObject.addProperty("siebelId", BanksHelper.instance.user.absClientId);
                }
                websocket.sendText(request.toString());
                AbstractSession.updateSessionTimeout();
            }
        });
    }

    @Override
    public void onSendingFrame(WebSocket websocket, WebSocketFrame frame) {
        LogUtils.d(TAG, "onSendingFrame: " + (frame == null ? null : frame.getPayloadText()));
    }

    @Override
    public void onStateChanged(WebSocket websocket, WebSocketState newState) {
        LogUtils.d(TAG, "onStateChanged: " + (newState == null ? "" : newState.name()));
    }

    /**
     * Every text frame is parsed again on the UI thread and dispatched by the "info.type" value of
     * the reply.
     */
    @Override
    public void onTextMessage(final WebSocket websocket, final String text) {
        LogUtils.d(TAG, "onTextMessage: " + text);
        delegate.getView().post(new Runnable() {
            @Override
            public void run() {
                AbstractSession.updateSessionTimeout();
                ChatFragment fragment = (ChatFragment) delegate;
                ChatWebSocketHandler handler = new ChatWebSocketHandler(text);
                ChatRequest.Type type = handler.type;
                // Replies whose type is missing or not one of the known names, including a
                // non-object JSON root, are ignored.
                if (type == null) {
                    return;
                }
                switch (type) {
                    // A failed CHAT or HISTORY reply closes the socket, which in turn leads to
                    // onDisconnected and the no-network state.
                    case CHAT: {
                        if (handler.hasError()) {
                            websocket.disconnect();
                            break;
                        }
                        JsonElement chatIdElement = handler.object.get("chatId");
                        fragment.chatId = chatIdElement instanceof JsonPrimitive ? chatIdElement.getAsString() : null;
                        MessagesListAdapter messagesAdapter = fragment.messagesAdapter;
                        JsonElement dateElement = handler.object.get("date");
                        String serverDate = dateElement instanceof JsonPrimitive ? dateElement.getAsString() : null;
                        Date serverTime = ChatDateFormatter.parseDateFromServer(serverDate, 0L);
                        if (serverTime != null) {
                            // The offset is local minus server time. For example, a local clock of
                            // 1,000,000 ms and a server date of 990,000 ms give 10,000, which
                            // later shifts message times onto the local clock.
                            messagesAdapter.timeDifference = System.currentTimeMillis() - serverTime.getTime();
                        }
                        // The history request happens only after the chat id and offset are set,
                        // so history dates use the new offset.
                        fragment.onLoadMore(0, 0);
                        break;
                    }
                    case HISTORY: {
                        if (handler.hasError()) {
                            websocket.disconnect();
                            break;
                        }
                        MessagesListAdapter messagesAdapter = fragment.messagesAdapter;
                        // History messages keep their own dates, so no date filling or offset is
                        // applied here.
                        List<Message> messages = handler.getMessages(false, 0L);
                        if (messages != null && !messages.isEmpty()) {
                            // If every received message is already shown, the batch is skipped
                            // entirely, so a repeated page adds nothing.
                            boolean allInHistory = true;
                            for (Message message : messages) {
                                if (!messagesAdapter.messageAlreadyInHistory(message)) {
                                    allInHistory = false;
                                    break;
                                }
                            }
                            if (!allInHistory) {
                                Collections.reverse(messages);
                                // drop the trailing date header if the first loaded message belongs to the same day
                                if (!messagesAdapter.items.isEmpty()) {
                                    int lastIndex = messagesAdapter.items.size() - 1;
                                    Object lastItem = ((MessagesListAdapter.Wrapper) messagesAdapter.items.get(lastIndex)).item;
                                    Date lastDate = lastItem instanceof Date ? (Date) lastItem : null;
                                    if (ChatDateFormatter.isSameDay(messages.get(0)
                                            .getCreatedAt(messagesAdapter.timeDifference), lastDate)) {
                                        messagesAdapter.items.remove(lastIndex);
                                        messagesAdapter.notifyItemRemoved(lastIndex);
                                    }
                                }
                                // Remembered so that only the newly appended tail is reported to
                                // the RecyclerView.
                                int oldSize = messagesAdapter.items.size();
                                for (int i = 0; i < messages.size(); i++) {
                                    Message message = messages.get(i);
                                    // Nulls and messages already shown are skipped one by one,
                                    // even within a batch that has some new entries.
                                    if (message != null && !messagesAdapter.messageAlreadyInHistory(message)) {
                                        messagesAdapter.items.add(new MessagesListAdapter.Wrapper(message));
                                        // A date header is appended after a message when the next
                                        // message falls on another day, and always after the last
                                        // message. For A(day 1), B(day 1), C(day 2), items become
                                        // A, B, header(B's day), C, header(C's day).
                                        int nextIndex = i + 1;
                                        if (messages.size() > nextIndex) {
                                            Message next = messages.get(nextIndex);
                                            if (!ChatDateFormatter.isSameDay(message.getCreatedAt(messagesAdapter.timeDifference),
                                                    next.getCreatedAt(messagesAdapter.timeDifference))) {
                                                messagesAdapter.items.add(new MessagesListAdapter.Wrapper(message.getCreatedAt(messagesAdapter.timeDifference)));
                                            }
                                        } else {
                                            messagesAdapter.items.add(new MessagesListAdapter.Wrapper(message.getCreatedAt(messagesAdapter.timeDifference)));
                                        }
                                    }
                                }
                                messagesAdapter.notifyItemRangeInserted(oldSize, messagesAdapter.items.size() - oldSize);
                            }
                        }
                        // Content is shown even when the batch was empty or entirely duplicate,
                        // replacing any empty or loading state.
                        fragment.viewState.setContentShow();
                        break;
                    }
                    // Unlike CHAT and HISTORY, an error here is ignored and the socket stays open.
                    case INCOMING: {
                        if (handler.hasError()) {
                            break;
                        }
                        MessagesListAdapter messagesAdapter = fragment.messagesAdapter;
                        // Incoming messages without a date get the current time converted to
                        // server time, using the stored offset.
                        List<Message> messages = handler.getMessages(true, messagesAdapter.timeDifference);
                        if (messages != null && !messages.isEmpty()) {
                            LinearLayoutManager layoutManager = messagesAdapter.layoutManager;
                            // The list is scrolled back to the start only if the user was already
                            // at position 0, so reading older messages is not interrupted.
                            boolean scrollToStart = layoutManager != null && layoutManager.findFirstVisibleItemPosition() == 0;
                            for (Message message : messages) {
                                messagesAdapter.addToStart(message, false);
                            }
                            if (scrollToStart) {
                                messagesAdapter.layoutManager.scrollToPosition(0);
                            }
                        }
                        break;
                    }
                    // CREATE_CHAT, GET_HISTORY and SEND_MESSAGE replies take no action here.
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the same no-network state and clears the socket reference as a connect error does,
     * whichever side closed the connection.
     */
    @Override
    public void onDisconnected(WebSocket websocket,
                               WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame,
                               boolean closedByServer) {
        LogUtils.d(TAG, "onDisconnected: closedByServer " + closedByServer);
        delegate.getView().post(new Runnable() {
            @Override
            public void run() {
                ChatFragment fragment = (ChatFragment) delegate;
                ViewState viewState = fragment.viewState;
                TextView emptyText = viewState.emptyText;
                if (emptyText != null) {
                    emptyText.setText(R.string.error_no_network);
                }
                viewState.setEmptyShowWithoutText(0, 8);
                fragment.webSocket = null;
            }
        });
    }
}
