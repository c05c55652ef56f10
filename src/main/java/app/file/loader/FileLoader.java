package app.file.loader;

import java.io.File;

import decode.Decoder;
import decode.DecoderOptions;

import resource.DecodedResource;

/**
 * Passes the file through unchanged for every source; width, height and options are ignored.
 */
public class FileLoader implements Decoder<File, File> {
    @Override
    public boolean handles(File source, DecoderOptions options) {
        return true;
    }

    @Override
    public DecodedResource<File> decode(File source, int width, int height, DecoderOptions options) {
        return new FileResource(source);
    }
}
