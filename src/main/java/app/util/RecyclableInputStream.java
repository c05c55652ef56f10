/*
 * Pools InputStream wrappers: obtain takes an idle instance from a shared queue or creates one,
 * then points it at a stream, and release clears it and puts it back. While in use, each read and
 * skip call catches the IOException from the wrapped stream, stores it for getException and
 * returns -1 or 0, just as if the stream had ended, so callers must check getException to tell a
 * failure from a real end. available, close, mark, reset and markSupported pass straight through
 * and still throw. An instance must not be used after release, because the next obtain may give it
 * to another caller.
 */
package app.util;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

/**
 * An {@code InputStream} wrapper that caches instances for reuse.
 */
public class RecyclableInputStream extends InputStream {

    /**
     * Shared by all threads; every poll and offer locks on the queue itself.
     */
    private static final Queue<RecyclableInputStream> POOL = Util.createQueue(0);

    /**
     * Holds only the most recent failure; a later exception overwrites an earlier one, and release
     * clears it.
     */
    private IOException exception;
    private InputStream stream;

    RecyclableInputStream() {
    }

    public static RecyclableInputStream obtain(InputStream stream) {
        RecyclableInputStream result;
        synchronized (POOL) {
            result = POOL.poll();
        }
        if (result == null) {
            result = new RecyclableInputStream();
        }
        result.setStream(stream);
        return result;
    }

    /**
     * Returns the last {@link IOException} caught by this stream, if any.
     */
    public IOException getException() {
        return exception;
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    @Override
    public void close() throws IOException {
        // Closes the wrapped stream only; returning this wrapper to the pool is left to release.
        stream.close();
    }

    /**
     * Returns this stream to the pool and sets any internal state to null. This stream is not
     * usable after this method returns.
     */
    public void release() {
        // State is cleared before the offer, so a pooled instance carries no stream or exception
        // into its next obtain.
        exception = null;
        stream = null;
        synchronized (POOL) {
            POOL.offer(this);
        }
    }

    void setStream(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public void mark(int readLimit) {
        stream.mark(readLimit);
    }

    @Override
    public boolean markSupported() {
        return stream.markSupported();
    }

    @Override
    public int read(byte[] buffer) {
        int result;
        try {
            result = stream.read(buffer);
        } catch (IOException e) {
            exception = e;
            result = -1;
        }
        return result;
    }

    @Override
    public synchronized void reset() throws IOException {
        stream.reset();
    }

    @Override
    public long skip(long byteCount) {
        long result;
        try {
            result = stream.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            // 0 means nothing was skipped, which is also what skip normally returns at end of
            // stream.
            result = 0;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        int result;
        try {
            result = stream.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            // -1 looks like end of stream to the caller; getException is the only way to tell that
            // the read failed.
            result = -1;
        }
        return result;
    }

    @Override
    public int read() {
        int result;
        try {
            result = stream.read();
        } catch (IOException e) {
            exception = e;
            result = -1;
        }
        return result;
    }
}
