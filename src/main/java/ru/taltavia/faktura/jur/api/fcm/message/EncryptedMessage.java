/*
 * Push message whose text is decrypted through KeyStoreClient as it is built from the push data,
 * so the text field holds plain text afterwards. Rebuilding from a Parcel reads that stored text
 * without decrypting again. Decryption failures surface as DataException from the constructor.
 */
package ru.taltavia.faktura.jur.api.fcm.message;

import android.os.Parcel;

import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.security.KeyStoreClient;

public class EncryptedMessage extends Message {

    public static final Creator<EncryptedMessage> CREATOR = new Creator<EncryptedMessage>() {
        @Override
        public EncryptedMessage createFromParcel(Parcel in) {
            return new EncryptedMessage(in);
        }

        @Override
        public EncryptedMessage[] newArray(int size) {
            return new EncryptedMessage[size];
        }
    };

    public EncryptedMessage(String messageId, String text)
            throws DataException {
        super(messageId, KeyStoreClient.decryptPushMessage(text));
    }

    public EncryptedMessage(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
