/*
 * Push message that, besides the decrypted text, carries a decrypted one-time code and the id of
 * the request it answers. isSendByOtherWay first looks among the requests RequestManager is
 * tracking for one whose reqId equals reqRef. If it finds one, it stores itself in that request's
 * bundle. Otherwise it broadcasts itself locally when the current activity has a confirm listener.
 * Parceling appends otp and reqRef after the two base fields.
 */
package ru.taltavia.faktura.jur.api.fcm.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ru.taltavia.faktura.chat.AppUtils;
import ru.taltavia.faktura.jur.utils.FakturaApp;
import ru.taltavia.faktura.jur.utils.NumberUtils;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.network.impl.RequestManager;
import ru.taltavia.faktura.network.request.Request;
import ru.taltavia.faktura.security.KeyStoreClient;
import ru.taltavia.faktura.utils.CoreApp;

public class OtpMessage extends EncryptedMessage {

    public static final Creator<OtpMessage> CREATOR = new Creator<OtpMessage>() {
        @Override
        public OtpMessage createFromParcel(Parcel in) {
            return new OtpMessage(in);
        }

        @Override
        public OtpMessage[] newArray(int size) {
            return new OtpMessage[size];
        }
    };
    public String otp;
    /**
     * Matched against Request.reqId; 0 when the push had no reference.
     */
    public int reqRef;

    public OtpMessage(String messageId, String text, String otp, String req_ref)
            throws DataException {
        super(messageId, text);
        this.otp = KeyStoreClient.decryptPushMessage(otp);
        // For example, "12" gives 12; a null reference gives 0 without calling parseInt.
        this.reqRef = req_ref != null ? NumberUtils.parseInt(req_ref, 0) : 0;
    }

    @Override
    public boolean isSendByOtherWay() {
        final RequestManager requestManager = ru.taltavia.faktura.jur.api.network.RequestManager.getInstance();
        // ищем ожидающий запрос с тем же идентификатором
        Request waitingRequest = null;
        // Takes the first tracked request whose reqId equals reqRef.
        for (Request request : requestManager.mRequestReceiverMap.keySet()) {
            if (request.reqId == this.reqRef) {
                waitingRequest = request;
                break;
            }
        }

        if (waitingRequest != null) {
            // A bundle is created when the request has none, so the OTP can always be attached
            // under "otp_key".
            Bundle bundle = waitingRequest.bundle;
            if (bundle == null) {
                bundle = new Bundle();
                waitingRequest.bundle = bundle;
            }
            bundle.putParcelable("otp_key", this);
            return true;
        }
        // Casts the application instance to FakturaApp to reach the current base activity.
        final FakturaApp app = (FakturaApp) CoreApp.instance;
        // With no matching request, the message is broadcast locally as "p_c_d" only while
        // AppUtils.getConfirmListener returns non-null for the current activity.
        if (AppUtils.getConfirmListener(app.getCurrentBaseActivity()) != null) {
            final Intent intent = new Intent("p_c_d").putExtra("whole_message", this);
            LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
            return true;
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Repeats Message's field order (text, then messageId) before the extra fields, because
        // the Parcel constructor reads the base fields through super(in) first.
        dest.writeString(this.text);
        dest.writeString(this.messageId);
        dest.writeString(this.otp);
        dest.writeInt(this.reqRef);
    }

    public OtpMessage(Parcel in) {
        super(in);
        this.otp = in.readString();
        this.reqRef = in.readInt();
    }
}
