/*
 * Prepares an AES/CBC/PKCS7 cipher with a key from the Android Keystore that requires user
 * authentication, and wraps it in a BiometricPrompt.CryptoObject so that a PIN can be encrypted or
 * decrypted only after a biometric check. In encrypt mode a key is generated and the cipher picks
 * its own IV. In decrypt mode the IV is read back from the "encryptionIv" entry that
 * BiometricUiHelper writes alongside the encrypted PIN under "pkpr". The cipher and crypto object
 * are cached, so a later call returns the cached object regardless of the mode it passes.
 */
package ru.taltavia.faktura.jur.datamanager;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import ru.taltavia.faktura.jur.utils.FakturaApp;

public class BiometricModule {
    @Nullable
    public Cipher mCipher;
    /**
     * Built only after the cipher is fully initialized, so a non-null value always wraps a ready
     * cipher.
     */
    public BiometricPrompt.CryptoObject mCryptoObject;
    @NonNull
    public SharedPreferences mSharedPreferences = FakturaApp.getKeysPrefs();

    @TargetApi(Build.VERSION_CODES.M)
    @Nullable
    public BiometricPrompt.CryptoObject getCryptoObject(int mode) {
        // Set-up runs only while nothing is cached; to switch between encrypt and decrypt mode,
        // these fields have to be cleared first.
        if (mCipher == null || mCryptoObject == null) {
            boolean prepared = false;
            try {
                mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                        + KeyProperties.BLOCK_MODE_CBC + "/"
                        + KeyProperties.ENCRYPTION_PADDING_PKCS7);

                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                if (mode == Cipher.ENCRYPT_MODE) {
                    KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                    String KEY_NAME = "nm_ykfe";
                    keyGenerator.init(new KeyGenParameterSpec.Builder(
                            KEY_NAME,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());
                    keyGenerator.generateKey();
                    SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                    // Initializing without an IV makes the cipher generate one, which has to be
                    // saved through getIV after encrypting so that decryption can reuse it.
                    mCipher.init(Cipher.ENCRYPT_MODE, key);
                } else {
                    // Relies on the IV having been stored as Base64 in the same preferences when
                    // the PIN was encrypted.
                    byte[] iv = Base64.decode(mSharedPreferences.getString("encryptionIv", ""), Base64.DEFAULT);
                    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                    SecretKey key = (SecretKey) keyStore.getKey("nm_ykfe", null);
                    mCipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
                }

                prepared = true;
            } catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidKeyException
                    | UnrecoverableKeyException | KeyStoreException | NoSuchProviderException
                    | NoSuchPaddingException | InvalidAlgorithmParameterException e) {
                // Any set-up failure discards the saved PIN and the fingerprint setting, so the
                // user is sent back to entering the PIN manually.
                e.printStackTrace();
                clearSavedPin();
            }
            // On failure no crypto object is built, so the method returns null unless one was
            // cached earlier.
            if (prepared) {
                mCryptoObject = new BiometricPrompt.CryptoObject(mCipher);
            }
        }
        return mCryptoObject;
    }

    public static void clearSavedPin() {
        // Removes the encrypted PIN together with its IV, since neither is useful without the
        // other, and switches the fingerprint flag off; afterwards `hasSavedPin` returns false.
        FakturaApp.getKeysPrefs().edit().remove("pkpr").remove("encryptionIv").apply();
        FakturaApp.getPrefs().edit().remove("turn_on_fingerprint").apply();
    }

    public static boolean hasSavedPin() {
        return FakturaApp.getKeysPrefs().contains("pkpr");
    }
}
