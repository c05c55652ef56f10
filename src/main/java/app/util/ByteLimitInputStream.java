/*
 * Wraps a stream so that after mark(n) at most n further bytes can be read or skipped, and reset
 * removes the cap again. The limit field is shared by read, skip and available: clampToLimit
 * shrinks a request to the remaining limit, consumeLimit subtracts what the wrapped stream
 * actually returned, and once the limit reaches zero, reads return -1 and skip returns 0.
 */
package app.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Set a byte limit for input stream data usage.
 */
public class ByteLimitInputStream extends FilterInputStream {

    /** The byte limit, set to MIN_VALUE for unlimited. */
    private int limit = Integer.MIN_VALUE;

    public ByteLimitInputStream(InputStream in) {
        super(in);
    }

    /**
     * Determine how many bytes can be read/skipped.
     */
    private long clampToLimit(long count) {
        // Example: with limit 4, a request for 10 becomes 4; with limit 0 the caller gets -1 as an
        // end-of-stream signal; MIN_VALUE passes the count through unchanged.
        int l = limit;
        if (l == 0) {
            return -1;
        }

        if (l != Integer.MIN_VALUE && count > l) {
            count = l;
        }
        return count;
    }

    /**
     * Subtract read/skipped bytes from the byte limit.
     */
    private void consumeLimit(long actual) {
        int l = limit;
        // A -1 result from the wrapped stream means end of stream and uses none of the limit;
        // otherwise, with limit 4 and 3 bytes read, the limit becomes 1.
        if (l != Integer.MIN_VALUE && actual != -1) {
            limit = (int) (l - actual);
        }
    }

    @Override public int available() throws IOException {
        int l = limit;
        return l == Integer.MIN_VALUE
            ? super.available()
            : Math.min(l, super.available());
    }

    @Override public synchronized void mark(int readLimit) {
        super.mark(readLimit);
        // The mark's read limit becomes the byte cap, and it stays in force until reset.
        limit = readLimit;
    }

    @Override public int read() throws IOException {
        // Only a limit of zero stops the read; any other value, including unlimited, lets one byte
        // through.
        if (clampToLimit(1) == -1) {
            return -1;
        }
        int value = super.read();
        consumeLimit(1);
        return value;
    }

    @Override public synchronized void reset() throws IOException {
        super.reset();
        limit = Integer.MIN_VALUE;
    }

    @Override public long skip(long byteCount) throws IOException {
        long limited = clampToLimit(byteCount);
        if (limited == -1) {
            return 0;
        }
        long count = super.skip(limited);
        consumeLimit(count);
        return count;
    }

    @Override public int read(byte[] b, int off, int len) throws IOException {
        // len is an int, so narrowing the clamped long back to int loses nothing.
        int limited = (int) clampToLimit(len);
        if (limited == -1) {
            return -1;
        }
        int count = super.read(b, off, limited);
        consumeLimit(count);
        return count;
    }
}
