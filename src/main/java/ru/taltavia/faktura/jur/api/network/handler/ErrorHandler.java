/*
 * Turns server responses into either a payload or a CustomRequestException, and turns error codes
 * into user-facing text. processErrors expects a root object whose "response" object has an
 * integer result: result 0 returns the "object" element, and any other value throws. For result 1
 * it attaches OTP timing details, and for result 5 it attaches parsed warnings with their buttons
 * and parameters. Before throwing for codes other than 5, a session id found in the object is
 * passed to Session.parse, while getTextError maps a code to a string resource through the static
 * serverErrors table.
 */
package ru.taltavia.faktura.jur.api.network.handler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;

import org.json.JSONException;

import ru.taltavia.faktura.jur.datamanager.Session;
import ru.taltavia.faktura.jur.model.Warning;
import ru.taltavia.faktura.jur.model.WarningButton;
import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.exception.CustomRequestException;

public class ErrorHandler {

    /**
     * Maps server result codes to string resource ids; SparseIntArray.get returns 0 for any code
     * not listed.
     */
    public static final SparseIntArray serverErrors = new SparseIntArray();

    static {
        serverErrors.put(-1, R.string.server_error_code_1);
        serverErrors.put(-7, R.string.server_error_code_7);
        serverErrors.put(-100, R.string.server_error_code_100);
    }

    public static String getTextError(Context context, int code, String message) {
        // -101: the server message is shown to the user as is
        if (code == -101) return message;
        int id = serverErrors.get(code);
        // The null-context check comes after the -101 test, so -101 still returns the server
        // message when context is null.
        if (context == null) return null;
        // Example: code -7 gives server_error_code_7, while code 42 is not in the table, so id is
        // 0 and the generic server_error_no_code text is used.
        return context.getString(id == 0 ? R.string.server_error_no_code : id);
    }

    public static JsonElement processErrors(String data) throws JSONException, CustomRequestException {
        JsonElement response;
        JsonElement json = new JsonParser().parse(data);
        // Both checks must pass: the root must be an object and its "response" member must also be
        // an object; anything else, such as a JSON array or a missing response, is treated as a
        // malformed reply.
        if (!(json instanceof JsonObject) || !((response = ((JsonObject) json).get("response")) instanceof JsonObject))
            throw new JSONException("wrong structure of response from server: there are no required fields");

        JsonObject jsonObject = (JsonObject) response;
        JsonElement resultElement = jsonObject.get("result");
        // A missing or non-primitive result counts as 0, meaning success.
        final int result = resultElement instanceof JsonPrimitive ? resultElement.getAsInt() : 0;
        final JsonElement object = jsonObject.get("object");

        // On success the caller gets the "object" member as is, which is null when the response
        // has none.
        if (result == 0) return object;

        JsonElement messageElement = jsonObject.get("message");
        String message = messageElement instanceof JsonPrimitive ? messageElement.getAsString() : null;

        // Built for every non-zero result; the branches below only add details to it before it is
        // thrown.
        CustomRequestException exception = new CustomRequestException(result, message);

        if (result == 1 && object != null && object instanceof JsonObject) {
            JsonObject obj = object.getAsJsonObject();
            // The timing fields may sit directly in the object or nested under otpParams; when the
            // nested form is present, only its values are read.
            if (obj.has("otpParams")) obj = obj.get("otpParams").getAsJsonObject();

            JsonElement expirationTime = obj.get("expirationTime");
            JsonElement retryDelay = obj.get("retryDelay");
            JsonElement length = obj.get("length");
            // Only fields present in the response are put into details, so callers must check for
            // each key; for example {"retryDelay":30} yields a bundle holding just retryDelay=30.
            Bundle details = new Bundle();
            if (expirationTime != null)
                details.putLong("expirationTime", expirationTime.getAsLong());
            if (retryDelay != null)
                details.putLong("retryDelay", retryDelay.getAsLong());
            if (length != null)
                details.putInt("length", length.getAsInt());
            exception.details = details;
        } else if (result == 5) { // warning
            ArrayList<Warning> warnings = null;
            Bundle details;
            // Warnings are read only when object is a JSON object with a "warnings" array;
            // otherwise details stays null and the check below throws.
            JsonElement warningsElement = object instanceof JsonObject ? ((JsonObject) object).get("warnings") : null;
            if (warningsElement instanceof JsonArray) {
                JsonArray warningItems = (JsonArray) warningsElement;
                int size = warningItems.size();
                warnings = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    JsonElement warning = warningItems.get(i);
                    Warning w = null;
                    // Entries that are not JSON objects produce no Warning and are dropped, so
                    // ["x", {"code":3}] yields one warning with code 3 and a null message.
                    if (warning instanceof JsonObject) {
                        JsonObject warnObject = (JsonObject) warning;
                        w = new Warning();
                        JsonElement warnCode = warnObject.get("code");
                        w.code = warnCode instanceof JsonPrimitive ? warnCode.getAsInt() : 0;
                        JsonElement warnMessage = warnObject.get("message");
                        w.message = warnMessage instanceof JsonPrimitive ? warnMessage.getAsString() : null;


                        JsonElement warnButtons = warnObject.get("buttons");
                        if (warnButtons instanceof JsonArray) {
                            JsonArray buttons = (JsonArray) warnButtons;
                            int length = buttons.size();
                            // The buttons list is created only for a non-empty array; an empty or
                            // absent buttons array leaves w.buttons untouched.
                            if (length > 0) {
                                w.buttons = new ArrayList<>(length);
                                for (int j = 0; j < length; j++) {
                                    JsonElement button = buttons.get(j);
                                    WarningButton b = null;
                                    if (button != null) {
                                        JsonObject buttonObject = (JsonObject) button;
                                        b = new WarningButton();
                                        JsonElement url = buttonObject.get("uri");
                                        b.uri = url instanceof JsonPrimitive ? url.getAsString() : null;

                                        JsonElement typeElement = buttonObject.get("type");
                                        String type = typeElement instanceof JsonPrimitive ? typeElement.getAsString() : null;
                                        // 0 - view, 1 - proceed, 2 - cancel
                                        if (TextUtils.isEmpty(type)) {
                                            b.type = 2;
                                        } else {
                                            // The match ignores case, so "view" and "View" both
                                            // give 0; an unknown type falls back to 2, the same as
                                            // an empty one.
                                            switch (type.toUpperCase()) {
                                                case "VIEW":
                                                    b.type = 0;
                                                    break;
                                                case "PROCEED":
                                                    b.type = 1;
                                                    break;
                                                default:
                                                    b.type = 2;
                                            }
                                        }

                                        JsonElement titleElement = buttonObject.get("title");
                                        String title = titleElement instanceof JsonPrimitive ? titleElement.getAsString() : null;
                                        // Server titles are not shown directly: they map to local
                                        // string resources, and an empty or unrecognised title
                                        // such as "OK" gets the cancel caption.
                                        if (TextUtils.isEmpty(title)) {
                                            b.title = R.string.server_warning_button_title_cancel;
                                        } else {
                                            switch (title.toUpperCase()) {
                                                case "REFUSE":
                                                    b.title = R.string.server_warning_button_title_refuse;
                                                    break;
                                                case "BACK":
                                                    b.title = R.string.server_warning_button_title_back;
                                                    break;
                                                case "CONTINUE":
                                                    b.title = R.string.server_warning_button_title_continue;
                                                    break;
                                                case "CONFIRM":
                                                    b.title = R.string.server_warning_button_title_confirm;
                                                    break;
                                                default:
                                                    b.title = R.string.server_warning_button_title_cancel;
                                            }
                                        }
                                    }
                                    if (b != null) {
                                        w.buttons.add(b);
                                    }
                                }
                            }
                        }
                        JsonElement warnParams = warnObject.get("params");
                        if (warnParams instanceof JsonArray) {
                            JsonArray params = (JsonArray) warnParams;
                            int length = params.size();
                            JsonObject param;
                            for (int j = 0; j < length; j++) {
                                // A parameter is added only if it is an object with a non-empty
                                // name and a primitive value; entries that fail either test are
                                // skipped without error.
                                param = params.get(j) instanceof JsonObject ? (JsonObject) params.get(j) : null;
                                JsonElement element = param != null ? param.get("name") : null;
                                String key = element instanceof JsonPrimitive ? element.getAsString() : null;
                                if (!TextUtils.isEmpty(key)) {
                                    element = param.get("value");
                                    String value = element instanceof JsonPrimitive ? element.getAsString() : null;
                                    if (value != null)
                                        w.params.put(key, value);
                                }
                            }
                        }
                    }
                    if (w != null)
                        warnings.add(w);
                }
                details = new Bundle();
                details.putParcelableArrayList("warnings", warnings);
            } else {
                details = null;
            }

            // A result 5 without any usable warning is reported as a malformed response rather
            // than as the server error.
            if (warnings == null || warnings.isEmpty())
                throw new JSONException("wrong structure of response for custom error (code 5): there are no warnings");
            else {
                exception.details = details;
                // Result 5 always leaves here, so the session check below never runs for warnings.
                throw exception;
            }
        }

        // For other non-zero results, including 1, a session id in the object is stored through
        // Session.parse before the exception is thrown.
        if (object instanceof JsonObject && ((JsonObject) object).has("sessionId"))
            Session.parse(object);

        // Reached for every non-zero result except 5, so processErrors either returns a payload or
        // throws.
        throw exception;
    }
}
