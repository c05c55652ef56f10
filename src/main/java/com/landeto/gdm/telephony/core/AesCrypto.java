package com.landeto.gdm.telephony.core;

/**
 * Decrypts the service keys the app carries encrypted. The keys and the key that opens them are not part of
 * this build: the code passes empty text, which opens to empty text; anything else cannot be opened here.
 */
public final class AesCrypto {

    private AesCrypto() {
    }

    public static String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return "";
        }
        throw new IllegalStateException("no key to decrypt with");
    }
}
