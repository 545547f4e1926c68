/*
 * Stand-in for the bank's server, for the tests and the local start only: it is not part of the app
 * and imitates no real bank. It answers the app's requests from a small made-up bank held in memory.
 */
package stub.bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDateTime;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

/**
 * One chat connection at /chat. CREATE_CHAT is answered by CHAT with the chat id and the server's
 * time; GET_HISTORY by HISTORY with the stored messages older than lastId; SEND_MESSAGE stores the
 * message and pushes it back with its id and the sender's locMsgId, then the operator's answer, both
 * as INCOMING. Each frame needs the session of the JSESSIONID cookie the handshake carried; without
 * one the answer has result 3, on which the app closes the chat.
 */
final class Chat extends NanoWSD.WebSocket {
    final Bank bank;
    final String cookie;

    Chat(NanoHTTPD.IHTTPSession handshake, Bank bank) {
        super(handshake);
        this.bank = bank;
        cookie = BankServer.Http.cookie(handshake.getHeaders().get("cookie"));
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame frame) {
        JsonObject in;
        try {
            in = JsonParser.parseString(frame.getTextPayload()).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String type = String.valueOf(Bank.str(in, "type"));
        String answer = type.equals("CREATE_CHAT") ? "CHAT" : type.equals("GET_HISTORY") ? "HISTORY" : "INCOMING";
        Bank.Sess session = bank.chatSession(cookie);
        if (session == null) {
            JsonObject refusal = answer(answer, 3);
            refusal.addProperty("message", "Сессия недействительна или истекла, войдите снова");
            send(refusal);
            return;
        }
        switch (type) {
            case "CREATE_CHAT": {
                JsonObject chat = answer("CHAT", 0);
                chat.addProperty("chatId", "chat-" + Bank.str(session.user, "login") + "-" + Bank.str(in, "bankId"));
                chat.addProperty("date", LocalDateTime.now().format(Bank.SECOND));
                send(chat);
                break;
            }
            case "GET_HISTORY": {
                JsonElement lastId = in.get("lastId");
                JsonElement count = in.get("count");
                JsonObject history = answer("HISTORY", 0);
                history.add("messages", bank.chatHistory(lastId == null || lastId.isJsonNull() ? null : lastId.getAsLong(),
                        count == null || count.isJsonNull() ? 20 : count.getAsInt()));
                send(history);
                break;
            }
            case "SEND_MESSAGE": {
                String text = Bank.str(in, "msg");
                if (text == null || text.isBlank()) {
                    send(answer("INCOMING", -102));
                    break;
                }
                JsonElement locMsgId = in.get("locMsgId");
                for (JsonObject message : bank.chatPost(text.trim(), locMsgId == null || locMsgId.isJsonNull() ? null : locMsgId.getAsLong())) {
                    JsonObject incoming = answer("INCOMING", 0);
                    JsonArray messages = new JsonArray();
                    messages.add(message);
                    incoming.add("messages", messages);
                    send(incoming);
                }
                break;
            }
            default:
                break;
        }
    }

    static JsonObject answer(String type, int result) {
        return Bank.obj("result", result, "info", Bank.obj("type", type));
    }

    void send(JsonObject message) {
        try {
            send(message.toString());
        } catch (IOException e) {
            // the client went away; its close frame ends this socket
        }
    }

    @Override
    protected void onOpen() {
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException exception) {
    }
}
