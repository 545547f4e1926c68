/*
 * Builds an outgoing chat message as a JSON object: an optional payload is serialized with Gson,
 * and a "type" field naming the request kind is added. toString yields the JSON text that is sent
 * over the socket.
 */
package ru.taltavia.faktura.jur.api.chat;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ChatRequest {
    public enum Type {
        CREATE_CHAT, CHAT, HISTORY, GET_HISTORY, SEND_MESSAGE, INCOMING
    }

    /**
     * Created lazily on first use and shared by all requests.
     */
    public static Gson gson;
    public JsonObject requestObject;

    public ChatRequest(Type type, Object object, java.lang.reflect.Type objectType) {
        if (gson == null) {
            gson = new Gson();
        }

        if (object != null) {
            JsonElement payload = gson.toJsonTree(object, objectType);
            // A payload that serializes to anything other than a JSON object, such as an array or
            // a primitive, is dropped and replaced by an empty object.
            if (payload.isJsonObject()) {
                requestObject = payload.getAsJsonObject();
            }
        }

        if (requestObject == null) {
            requestObject = new JsonObject();
        }

        // Written last, so it overwrites any "type" field the payload itself produced.
        requestObject.addProperty("type", type.name());
    }

    @Override
    public String toString() {
        return requestObject.toString();
    }
}
