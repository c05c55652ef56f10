package app.buffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import data.ReleasableResource;

/**
 * Wraps a ByteBuffer as a releasable resource. recycle does nothing, so the buffer stays with
 * whoever passed it in.
 */
public class ByteBufferResource implements ReleasableResource<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferResource(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer get() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void recycle() {
    }

    public static class Factory implements ReleasableResource.Factory<ByteBuffer> {
        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public ReleasableResource<ByteBuffer> wrap(ByteBuffer buffer) {
            return new ByteBufferResource(buffer);
        }
    }
}
