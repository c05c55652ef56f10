/*
 * Encrypts and decrypts strings with an AES/CBC key held in the Android KeyStore, stores each IV
 * in shared preferences and returns ciphertext as Base64. encrypt and decrypt both go through
 * getCryptoObject, which in order loads the key store, makes the key if its alias is absent,
 * creates a cipher, initializes it for the mode and wraps it in a CryptoObject, each step leaving
 * its result in a static field for the next. A failed step yields null, which the callers' catch
 * blocks turn into a null return. For one keyName, decrypt only works on the ciphertext from the
 * latest encrypt, since each encrypt overwrites the stored IV.
 */
package app.auth.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES/CBC helper on the Android KeyStore. Its state lives in static fields shared by all calls.
 * init(context) must run before encrypt or decrypt so that preferences is set.
 */
public class FingerprintCryptoHelper {

    /**
     * Replaced by createCipher on every getCryptoObject call, then initialized and wrapped by the
     * later steps.
     */
    private static Cipher cipher;
    private static KeyGenerator keyGenerator;
    private static FingerprintManager.CryptoObject cryptoObject;
    /**
     * Reloaded by getKeyStore; createKey and initCipher use it, so getKeyStore must run before
     * them.
     */
    private static KeyStore keyStore;
    private static SharedPreferences preferences;

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean createKey(String keyName, boolean invalidatedByBiometricEnrollment) {

        try {
            if (invalidatedByBiometricEnrollment) {
                // Deleting first forces a new key, after which anything encrypted with the old key
                // can no longer be decrypted.
                keyStore.deleteEntry(keyName);
            }

            // An existing key is reused, and the method still returns true.
            if (!keyStore.containsAlias(keyName)) {

                // Set the alias of the entry in Android KeyStore where the key will
                // appear and the constrains (purposes) in the constructor of the Builder
                keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // CBC with PKCS7 padding matches the transformation in createCipher; using the key
                // needs no user authentication.
                keyGenerator.init(new KeyGenParameterSpec.Builder(keyName, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setUserAuthenticationRequired(false)
                        .build());
                keyGenerator.generateKey();
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String decrypt(String keyName, String encodedSecret) {

        // The alias is keyName plus a suffix, and initCipher appends another suffix for the IV:
        // keyName "pin" gives alias "pin_gdmauthfp" and preference key "pin_gdmauthfp_gdmiv".
        String encodedIV = keyName + "_gdmauthfp";

        try {
            Cipher cipher = getCryptoObject(encodedIV, Cipher.DECRYPT_MODE).getCipher();
            byte[] encrypted = Base64.decode(encodedSecret, Base64.DEFAULT);
            byte[] decrypted = cipher.doFinal(encrypted);
            // Decodes with the platform default charset, the same one encrypt uses in getBytes.
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static String encrypt(String keyName, String secret) {

        String encodedIV = keyName + "_gdmauthfp";
        try {
            Cipher cipher = getCryptoObject(encodedIV, Cipher.ENCRYPT_MODE).getCipher();
            byte[] encrypted = cipher.doFinal(secret.getBytes());
            // Base64.DEFAULT wraps long output into lines; decrypt decodes with the same flag, so
            // the two match.
            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (IllegalBlockSizeException bse) {
            bse.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Cipher createCipher() {

        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            return cipher;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static FingerprintManager.CryptoObject getCryptoObject(String ivKey, int mode) {

        if (getKeyStore() == null) {
            return null;
        }

        if (!createKey(ivKey, false)) {
            return null;
        }

        if (createCipher() == null) {
            return null;
        }

        if (!initCipher(ivKey, mode)) {
            return null;
        }

        if (!createFingerprintCryptoObject()) {
            return null;
        }

        return cryptoObject;
    }

    public static KeyStore getKeyStore() {

        try {
            // A fresh instance on each call replaces the shared field.
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            return keyStore;
        } catch (KeyStoreException ke) {
            ke.printStackTrace();
        } catch (CertificateException ce) {
            ce.printStackTrace();
        } catch (NoSuchAlgorithmException ae) {
            ae.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }

        return null;
    }

    public static void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean initCipher(String keyName, int mode) {

        // preference key under which the cipher's IV is kept
        String encodedIV = keyName + "_gdmiv";

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);

            if (mode == Cipher.ENCRYPT_MODE) {
                // Given no IV, the cipher generates a random one, which is read back and saved so
                // decrypt can rebuild the same cipher state.
                cipher.init(mode, key);
                SharedPreferences.Editor editor = preferences.edit();
                String encodedBytes = Base64.encodeToString(cipher.getIV(), Base64.DEFAULT);
                editor.putString(encodedIV, encodedBytes);
                // commit writes synchronously, so the IV is stored before encrypt returns the
                // ciphertext.
                editor.commit();
            } else {
                // Decrypt mode needs the IV saved by the latest encrypt for this alias.
                String encodedBytes = preferences.getString(encodedIV, "");
                byte[] iv = Base64.decode(encodedBytes, Base64.DEFAULT);
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
                cipher.init(mode, key, ivParameterSpec);
            }

            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean createFingerprintCryptoObject() {

        try {
            cryptoObject = new FingerprintManager.CryptoObject(cipher);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
