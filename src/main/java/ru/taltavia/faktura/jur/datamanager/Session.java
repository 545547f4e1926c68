/*
 * Wraps the shared session object: creates it on first use over the key preferences, exposes its
 * instance id, and updates login state, timeout and instance id from a server JSON reply. parse
 * keeps the instance id in memory and writes it, encrypted when possible, under "app_preference".
 * clearInstanceId removes it from both places. checkSession logs the user out when the shown
 * fragment asks for a reset.
 */
package ru.taltavia.faktura.jur.datamanager;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ru.taltavia.faktura.jur.ui.activity.BaseActivity;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.network.AbstractSession;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.security.KeyStoreClient;

public class Session extends AbstractSession {

    public Session() {
        super(FakturaApp.getKeysPrefs());
    }

    public static Session getInstance() {
        // The single instance lives in the base class's static field and is created here on first
        // use.
        if (AbstractSession.instance == null) {
            AbstractSession.instance = new Session();
        }
        return (Session) AbstractSession.instance;
    }

    @Nullable
    public static String getInstanceId() {
        return getInstance().instanceId;
    }

    public static void clearInstanceId() {
        FakturaApp.getKeysPrefs().edit().remove("app_preference").apply();
        if (instance != null) {
            // After this, the in-memory id is null until parse stores a new one.
            instance.instanceId = null;
        }
        FakturaApp.getKeysPrefs().edit().remove("regular_reg_id").apply();
    }

    public static void checkSession(@NonNull final BaseActivity activity, final Fragment fragment) {
        // Logout happens only when all three conditions hold: the fragment implements ResetHost,
        // it asks for a reset, and a user is logged in.
        if (fragment instanceof ResetHost && ((ResetHost) fragment).needReset() && AbstractSession.logged()) {
            activity.onLogout(false, true, null);
        }
    }

    public static String getDebugInfo() {
        return "session: (" +
                "expired: " + AbstractSession.expired() + ", " +
                "logged: " + AbstractSession.logged() + ", " +
                "instanceId: " + (TextUtils.isEmpty(getInstanceId()) ? "empty" : "exists") + ");";
    }

    public static void parse(JsonElement json) {
        if (json instanceof JsonObject) {
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement instanceIdData = jsonObject.get("instanceId");
            JsonElement timeoutData = jsonObject.get("timeout");
            String instanceId = instanceIdData.isJsonPrimitive() ? instanceIdData.getAsString() : null;
            SharedPreferences prefs = FakturaApp.getKeysPrefs();
            // A timeout that is not a JSON number is taken as 0.
            int timeout = timeoutData.isJsonPrimitive() && timeoutData.getAsJsonPrimitive().isNumber() ?
                    timeoutData.getAsInt() : 0;

            AbstractSession session = AbstractSession.instance;
            // With no session object yet, the whole reply is ignored.
            if (session != null) {
                session.logged = true;
                session.timeout = timeout;
                // Runs after the new timeout has been stored on the session.
                updateSessionTimeout();

                if (!TextUtils.isEmpty(instanceId)) {
                    session.instanceId = instanceId;
                    try {
                        instanceId = KeyStoreClient.encrypt(instanceId);
                    } catch (DataException e) {
                        // При ошибке шифрования сохраняется исходное значение
                    }
                    // Memory keeps the plain id, while preferences get the encrypted form, or the
                    // plain one if encryption failed.
                    prefs.edit().putString("app_preference", instanceId).apply();
                }
            }
        }
    }
}
