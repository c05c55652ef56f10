/*
 * Decodes GIF data from an InputStream. It reads the whole stream into a byte array and passes it,
 * wrapped in a ByteBuffer, to a ByteBuffer GIF decoder. handles decides whether this decoder is
 * used: it rejects the stream when DISABLE_ANIMATION is set or when the header parsers do not
 * report GIF. If reading fails, decode returns null instead of throwing.
 */
package app.gif;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import image.decode.ImageHeaderUtils;
import image.decode.Options;
import image.decode.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public class StreamGifDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private final ArrayPool byteArrayPool;
    private final List<ImageHeaderParser> decoders;
    private final ResourceDecoder<ByteBuffer, GifDrawable> gifDecoder;

    public StreamGifDecoder(List<ImageHeaderParser> decoders, ResourceDecoder<ByteBuffer, GifDrawable> gifDecoder, ArrayPool byteArrayPool) {
        this.decoders = decoders;
        this.gifDecoder = gifDecoder;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public boolean handles(InputStream source, Options options) throws IOException {
        // The option is checked first, so the stream header is not read when animation is turned
        // off.
        if (options.get(GifOptions.DISABLE_ANIMATION).booleanValue() || ImageHeaderUtils.getImageType(this.decoders, source, this.byteArrayPool) != ImageHeaderParser.ImageType.GIF) {
            return false;
        }
        return true;
    }

    @Override
    public Resource<GifDrawable> decode(InputStream source, int width, int height, Options options) throws IOException {
        byte[] data = readStream(source);
        if (data == null) {
            return null;
        }
        return this.gifDecoder.decode(ByteBuffer.wrap(data), width, height, options);
    }

    private static byte[] readStream(InputStream is) {
        // Reads 16 KB chunks until read returns -1, so the whole source is held in memory before
        // decoding.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);
        try {
            byte[] data = new byte[16384];
            for (int read = is.read(data); read != -1; read = is.read(data)) {
                baos.write(data, 0, read);
            }
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            // Level 5 is Log.WARN; the read error is logged only when that level is enabled for
            // this tag.
            if (Log.isLoggable("StreamGifDecoder", 5)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }
            return null;
        }
    }
}
