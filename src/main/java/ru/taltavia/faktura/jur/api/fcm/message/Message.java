/*
 * Parcelable push message holding an id and a text, and the factory that picks its concrete type
 * from the push data map. A non-empty "otp" entry yields an OtpMessage, and every other map yields
 * an EncryptedMessage, so both paths decrypt the text. The base isSendByOtherWay returns false;
 * OtpMessage overrides it.
 */
package ru.taltavia.faktura.jur.api.fcm.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.Map;

import ru.taltavia.faktura.network.exception.DataException;

public class Message implements Parcelable {

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    public String messageId;
    public String text;

    public Message(String messageId, String text) {
        this.messageId = messageId;
        this.text = text;
    }

    /**
     * Missing keys come back as null. For example, {"otp": "", "text": t} has an empty otp and
     * produces an EncryptedMessage.
     */
    public static Message newInstanceFromMap(Map<String, String> data) throws DataException {
        final String messageId = data.get("messageId");
        final String text = data.get("text");

        final String otpKey = data.get("otp");
        final String requestRef = data.get("reqRef");
        if (!TextUtils.isEmpty(otpKey)) {
            return new OtpMessage(messageId, text, otpKey, requestRef);
        }
        return new EncryptedMessage(messageId, text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes text before messageId, the order the Parcel constructor reads them back;
        // OtpMessage relies on the same order.
        dest.writeString(this.text);
        dest.writeString(this.messageId);
    }

    public Message(Parcel in) {
        this.text = in.readString();
        this.messageId = in.readString();
    }

    public boolean isSendByOtherWay() {
        return false;
    }
}
