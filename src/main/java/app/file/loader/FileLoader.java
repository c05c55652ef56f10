/*
 * A decoder that accepts every File and returns it unchanged, wrapped in a FileResource. It
 * ignores the requested width, height and options.
 */
package app.file.loader;

import java.io.File;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.file.FileResource;

import image.decode.Options;
import image.decode.ResourceDecoder;

public class FileLoader implements ResourceDecoder<File, File> {
    @Override
    public boolean handles(File source, Options options) {
        return true;
    }

    @Override
    public Resource<File> decode(File source, int width, int height, Options options) {
        return new FileResource(source);
    }
}
