package app.buffer;

import app.util.Preconditions;

import resource.Resource;

/**
 * Holds a byte array whose size is its length. recycle does nothing.
 */
public class ByteArrayResource implements Resource<byte[]> {

    private final byte[] bytes;

    public ByteArrayResource(byte[] bytes) {
        this.bytes = Preconditions.checkNotNull(bytes);
    }

    @Override
    public int size() {
        return bytes.length;
    }

    @Override
    public byte[] get() {
        return bytes;
    }

    @Override
    public Class<byte[]> getDataClass() {
        return byte[].class;
    }

    @Override
    public void recycle() {
    }
}
