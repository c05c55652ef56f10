/*
 * Wraps a stream and counts the bytes returned by its read calls. If the wrapped stream reports
 * end of stream before the expected length has been counted, the read throws an IOException
 * instead of returning -1, while reading past the expected length is allowed. Instances are built
 * only through wrap.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An {@link InputStream} wrapper for another stream that checks that the expected stream length
 * is actually read.
 */
public final class ExpectedLengthInputStream extends FilterInputStream {
    private final long expectedLength;
    /**
     * Counts only bytes returned by read; bytes passed over with skip are not added.
     */
    private int bytesRead;

    public static InputStream wrap(InputStream source, long length) {
        return new ExpectedLengthInputStream(source, length);
    }

    private ExpectedLengthInputStream(InputStream source, long length) {
        super(source);
        expectedLength = length;
    }

    private int countRead(int result) throws IOException {
        if (result < 0) {
            // Example: expected 100 and 60 read, then -1 from the wrapped stream, throws with
            // "expected: 100, but read: 60"; at 100 or more, -1 is returned normally.
            if (expectedLength - bytesRead > 0L) {
                throw new IOException(
                        "Failed to read all expected data, expected: " + expectedLength
                                + ", but read: " + bytesRead);
            }
        } else {
            bytesRead += result;
        }
        return result;
    }

    /**
     * Returns the larger of the bytes still expected and what the wrapped stream reports; for
     * example, expected 100, 40 read and 10 reported gives 60.
     */
    @Override
    public synchronized int available() throws IOException {
        // This potentially overestimates the number of bytes available if we have closed
        // underneath ourselves.
        return (int) Math.max(expectedLength - bytesRead, in.available());
    }

    @Override
    public synchronized int read() throws IOException {
        int value = super.read();
        // A single byte counts as 1, and end of stream is passed as -1 so that countRead checks
        // the total.
        countRead(value >= 0 ? 1 : -1);
        return value;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Delegates to the counted three-argument read so the bytes are counted once.
        return read(buffer, 0 /*byteOffset*/, buffer.length);
    }

    @Override
    public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        return countRead(super.read(buffer, byteOffset, byteCount));
    }

}
