/*
 * Stand-in for the device's key store ("AndroidKeyStore"), which Robolectric lacks: a JCA provider
 * under that name that keeps the app's keys in memory. The host's part (tests, the start) registers
 * it with install(); the app's own encryption then runs unchanged on the keys it hands out.
 */
package stub.host;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Imitates the device key store as a JCA provider. The AES and RSA generators create keys with the
 * JVM's own providers and file them in the shared ENTRIES map under the spec's alias, and Store
 * reads that same map, so a key is visible through KeyStore only once it has been generated.
 * Because ENTRIES is static, every Store instance sees the same keys. install() must run before
 * the app asks for the provider by name.
 */
public final class AndroidKeyStoreProvider extends Provider {

    /** alias -> {key, certificate of a key pair or null} */
    static final Map<String, Object[]> ENTRIES = new ConcurrentHashMap<>();

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in of the device key store");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        // Android names PKCS#5 padding for AES "PKCS7Padding"; a JVM whose providers lack that name
        // (registered before this one, they are asked first) gets it here, done by its PKCS5Padding.
        put("Cipher.AES/CBC/PKCS7Padding", AesCbcPkcs7.class.getName());
    }

    /** Registers the provider with an empty store, as on a new device. */
    public static void install() {
        ENTRIES.clear();
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : (Key) e[0];
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            Certificate c = engineGetCertificate(alias);
            return c == null ? null : new Certificate[]{c};
        }
        @Override public Certificate engineGetCertificate(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e == null ? null : (Certificate) e[1];
        }
        @Override public Date engineGetCreationDate(String alias) {
            // Returns the time of the call, not the time the entry was made, which is what
            // Android's key store returns.
            return ENTRIES.containsKey(alias) ? new Date() : null;
        }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            ENTRIES.put(alias, new Object[]{key, chain == null || chain.length == 0 ? null : chain[0]});
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException();
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            ENTRIES.put(alias, new Object[]{null, cert});
        }
        @Override public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }
        @Override public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }
        @Override public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }
        @Override public int engineSize() {
            return ENTRIES.size();
        }
        @Override public boolean engineIsKeyEntry(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e != null && e[0] != null;
        }
        @Override public boolean engineIsCertificateEntry(String alias) {
            Object[] e = ENTRIES.get(alias);
            return e != null && e[0] == null;
        }
        @Override public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Object[]> e : ENTRIES.entrySet()) if (cert.equals(e.getValue()[1])) return e.getKey();
            return null;
        }
        @Override public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device key store is not saved to a stream");
        }
        @Override public void engineLoad(InputStream stream, char[] password) {
        }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec expected");
            spec = (KeyGenParameterSpec) params;
        }
        @Override protected void engineInit(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }
        @Override protected SecretKey engineGenerateKey() {
            try {
                // The key is an ordinary SunJCE key, and getEncoded returns its bytes. The spec's
                // purposes, block modes, paddings and user-authentication rules are not enforced.
                // On Android, key store keys return null from getEncoded and can only be used as
                // the spec allows.
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128);
                SecretKey key = generator.generateKey();
                ENTRIES.put(spec.getKeystoreAlias(), new Object[]{key, null});
                return key;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override public void initialize(int keysize, SecureRandom random) {
            throw new IllegalStateException("a KeyGenParameterSpec is required");
        }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) throw new InvalidAlgorithmParameterException("KeyGenParameterSpec expected");
            spec = (KeyGenParameterSpec) params;
        }
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                KeyPair pair = generator.generateKeyPair();
                // Subject, serial number and validity are taken here from the alias and the clock.
                // The spec's own certificate subject, serial and validity dates, which Android
                // uses, are ignored.
                X500Name subject = new X500Name("CN=" + spec.getKeystoreAlias());
                Date now = new Date();
                Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                        subject, BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 3650L * 86400000L),
                        subject, pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                ENTRIES.put(spec.getKeystoreAlias(), new Object[]{pair.getPrivate(), cert});
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** AES/CBC/PKCS7Padding by the JVM's AES/CBC/PKCS5Padding: for AES's 16-byte blocks the two paddings are one. */
    public static final class AesCbcPkcs7 extends javax.crypto.CipherSpi {
        private final javax.crypto.Cipher c;

        public AesCbcPkcs7() throws java.security.GeneralSecurityException {
            c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
        }
        @Override protected void engineSetMode(String mode) throws java.security.NoSuchAlgorithmException {
            if (!"CBC".equalsIgnoreCase(mode)) throw new java.security.NoSuchAlgorithmException(mode);
        }
        @Override protected void engineSetPadding(String padding) throws javax.crypto.NoSuchPaddingException {
            if (!"PKCS7Padding".equalsIgnoreCase(padding)) throw new javax.crypto.NoSuchPaddingException(padding);
        }
        @Override protected int engineGetBlockSize() { return c.getBlockSize(); }
        @Override protected int engineGetOutputSize(int inputLen) { return c.getOutputSize(inputLen); }
        @Override protected byte[] engineGetIV() { return c.getIV(); }
        @Override protected java.security.AlgorithmParameters engineGetParameters() { return c.getParameters(); }
        @Override protected void engineInit(int mode, Key key, SecureRandom random) throws java.security.InvalidKeyException {
            c.init(mode, key, random);
        }
        @Override protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            c.init(mode, key, params, random);
        }
        @Override protected void engineInit(int mode, Key key, java.security.AlgorithmParameters params, SecureRandom random)
                throws java.security.InvalidKeyException, InvalidAlgorithmParameterException {
            c.init(mode, key, params, random);
        }
        @Override protected byte[] engineUpdate(byte[] input, int offset, int len) { return c.update(input, offset, len); }
        @Override protected int engineUpdate(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws javax.crypto.ShortBufferException {
            return c.update(input, offset, len, output, outOffset);
        }
        @Override protected byte[] engineDoFinal(byte[] input, int offset, int len)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return c.doFinal(input, offset, len);
        }
        @Override protected int engineDoFinal(byte[] input, int offset, int len, byte[] output, int outOffset)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return c.doFinal(input, offset, len, output, outOffset);
        }
    }
}
