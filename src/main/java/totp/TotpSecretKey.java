/*
 * Turns a Base32 secret into raw key bytes once, at construction, and on each getCode call derives
 * a six-digit code from the current time with HmacSHA1. The key is kept; the time step is read
 * anew on every call, so the code changes every 30 seconds.
 */
package totp;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A TOTP secret as entered or scanned (Base32, as otpauth URIs carry it). getCode gives the six-digit
 * code of the current 30-second step (RFC 6238, HMAC-SHA1).
 */
public class TotpSecretKey {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private final byte[] key;

    public TotpSecretKey(String secret) {
        this.key = decodeBase32(secret);
    }

    public String getCode() {
        // Whole 30-second steps since the epoch: 95,000 ms gives 95 s, then step 3.
        long step = System.currentTimeMillis() / 1000L / 30L;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            // The low four bits of the last byte pick a start from 0 to 15; a 20-byte SHA-1 result
            // always leaves four bytes after it.
            int offset = hash[hash.length - 1] & 0x0f;
            // Clearing the sign bit keeps the remainder from 0 to 999999, and %06d pads it, so
            // 4321 becomes 004321.
            int binary = (ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff) % 1000000;
            return String.format("%06d", binary);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] decodeBase32(String secret) {
        String s = secret.replace(" ", "").replace("=", "").toUpperCase();
        // Five bits per character, truncated: 16 characters give 80 bits and 10 bytes, and
        // leftover bits under a byte are dropped.
        ByteBuffer out = ByteBuffer.allocate(s.length() * 5 / 8);
        int buffer = 0, bits = 0;
        for (char c : s.toCharArray()) {
            int value = ALPHABET.indexOf(c);
            if (value < 0) throw new IllegalArgumentException("Not a Base32 secret");
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                // Emits the top eight pending bits; the byte cast drops older bits left higher in
                // buffer, so no mask is needed.
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }
}
