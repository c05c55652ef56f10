/*
 * Decodes a source into a resource of a given width and height; handles reports whether this
 * decoder applies to that source.
 */
package image.decode;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

public interface ResourceDecoder<T, Z> {
    Resource<Z> decode(T source, int width, int height, Options options) throws IOException;

    boolean handles(T source, Options options) throws IOException;
}
