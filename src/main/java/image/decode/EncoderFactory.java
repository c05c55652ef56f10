/*
 * Resource encoder that can also produce EncodedData from a set of decode Options.
 */
package image.decode;

import resource.Resource;

public interface EncoderFactory<T> extends ResourceEncoder<Resource<T>> {
    EncodedData create(Options options);
}
