/*
 * Byte array helper whose concat copies a and then b into a new array.
 */
package telephony.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteArrays {

    private static ByteArrays instance;

    public static void reset() {
        instance = new ByteArrays();
    }

    /**
     * The result length is a.length + b.length; for example 3 and 2 bytes give 5. Neither input is
     * modified.
     */
    public static byte[] concat(byte[] a, byte[] b) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(a);
        byteArrayOutputStream.write(b);
        return byteArrayOutputStream.toByteArray();
    }

}
