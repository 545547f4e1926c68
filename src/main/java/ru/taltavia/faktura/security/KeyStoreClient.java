package ru.taltavia.faktura.security;

import android.os.Build;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

import ru.taltavia.faktura.jur.razvitiestolica.R;
import ru.taltavia.faktura.network.exception.DataException;
import ru.taltavia.faktura.utils.CoreApp;

/**
 * Access to the RSA key pairs that AppUtils.generate creates: "public" protects values kept on the
 * device, "push_public" opens push texts the server encrypted with its public half. From M on the
 * pairs live in AndroidKeyStore, below M in the BKS file "app.key" (password "12345").
 */
public final class KeyStoreClient {

    public static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static KeyStore getAppTrustStore(String alias) throws GeneralSecurityException, IOException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        }
        KeyStore keyStore = KeyStore.getInstance("BKS");
        File file = new File(CoreApp.getAppContext().getFilesDir(), "app.key");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, "12345".toCharArray());
            }
        } else {
            keyStore.load(null, null);
        }
        return keyStore;
    }

    public static PublicKey getAppPublicKey(String alias) throws GeneralSecurityException, IOException {
        Certificate certificate = getAppTrustStore(alias).getCertificate(alias);
        if (certificate == null) {
            throw new KeyStoreException("no key pair " + alias);
        }
        return certificate.getPublicKey();
    }

    private static Key getAppPrivateKey(String alias) throws GeneralSecurityException, IOException {
        char[] password = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? null : "12345".toCharArray();
        Key key = getAppTrustStore(alias).getKey(alias, password);
        if (key == null) {
            throw new KeyStoreException("no key pair " + alias);
        }
        return key;
    }

    /**
     * Encrypts with the "public" key; the result is Base64. Null stays null.
     */
    public static String encrypt(String value) throws DataException {
        if (value == null) return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getAppPublicKey("public"));
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            throw new DataException(R.string.error_data, e);
        }
    }

    /**
     * Reverses encrypt. Null stays null.
     */
    public static String decrypt(String value) throws DataException {
        return decrypt(value, "public");
    }

    /**
     * Decrypts a Base64 push text encrypted by the server with the "push_public" key sent at
     * login. Null (an absent field) stays null.
     */
    public static String decryptPushMessage(String value) throws DataException {
        return decrypt(value, "push_public");
    }

    private static String decrypt(String value, String alias) throws DataException {
        if (value == null) return null;
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getAppPrivateKey(alias));
            return new String(cipher.doFinal(Base64.decode(value, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            throw new DataException(R.string.error_data, e);
        }
    }
}
