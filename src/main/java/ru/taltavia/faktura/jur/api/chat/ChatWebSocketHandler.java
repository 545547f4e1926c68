/*
 * Parses one server text frame into its root JSON object, a numeric result code and a request type
 * read from "info.type". Callers check hasError, then switch on type and pull message lists with
 * getMessages, which deserializes each "messages" entry with Gson and can fill missing dates with
 * an estimated server time.
 */
package ru.taltavia.faktura.jur.api.chat;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.taltavia.faktura.chat.models.Message;
import ru.taltavia.faktura.chat.utils.ChatDateFormatter;

public class ChatWebSocketHandler {
    public static Gson gson;
    public ChatRequest.Type type;
    public int result;
    public JsonObject object;

    /**
     * @param text {"result":0, "info": {"type": "..."}}
     */
    public ChatWebSocketHandler(String text) {
        if (gson == null) {
            gson = new Gson();
        }

        JsonParser parser = new JsonParser();
        JsonElement root = parser.parse(text);

        if (root instanceof JsonObject) {
            object = (JsonObject) root;

            JsonElement resultElement = object.get("result");
            // A missing or non-primitive result becomes 1, so such replies count as errors.
            result = resultElement instanceof JsonPrimitive ? resultElement.getAsInt() : 1;

            JsonElement info = object.get("info");
            JsonElement typeElement = info instanceof JsonObject ? ((JsonObject) info).get("type") : null;
            String typeName = typeElement instanceof JsonPrimitive ? typeElement.getAsString() : null;

            // The type stays null unless the name matches an enum constant exactly, case included.
            type = null;
            if (!TextUtils.isEmpty(typeName)) {
                ChatRequest.Type[] values = ChatRequest.Type.values();
                for (ChatRequest.Type v : values) {
                    if (typeName.equals(v.toString())) {
                        type = v;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Any non-zero code, including the default 1 for a missing field, counts as an error.
     */
    public boolean hasError() {
        return result != 0;
    }

    /**
     * Returns null rather than an empty list when "messages" is absent, not an array, or empty.
     */
    public List<Message> getMessages(boolean setDate, long timeDifference) {
        List<Message> messages = null;
        JsonElement array = object.get("messages");
        if (array instanceof JsonArray) {
            int count = ((JsonArray) array).size();
            if (count > 0) {
                messages = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    Message message = gson.fromJson(((JsonArray) array).get(i), Message.class);
                    if (message != null) {
                        // Only when setDate is true. With a timeDifference of 10,000 ms and a
                        // local time of 1,000,000 ms, the date is set to 990,000 ms in server
                        // format.
                        if (setDate && TextUtils.isEmpty(message.date)) {
                            message.date = ChatDateFormatter.SERVER_FORMAT.format(new Date(System.currentTimeMillis() - timeDifference));
                        }
                        messages.add(message);
                    }
                }
            }
        }
        return messages;
    }
}
