/*
 * Asks a list of image header parsers, in list order, for an image's orientation or type, and
 * returns the first definite answer. The stream methods first mark the stream, wrapping it in a
 * RecyclableBufferedInputStream when marking is unsupported. They reset after each parser so the
 * next one reads from the same start. The ByteBuffer method hands the buffer to each parser with
 * no rewind of its own. A null input or an empty parser list yields -1 or ImageType.UNKNOWN.
 */
package image.decode;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderUtils {
    // How far a parser may read before the stream is reset for the next one.
    private static final int MARK_LIMIT = 5242880;

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool sessionManager) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        if (!inputStream.markSupported()) {
            // The wrapper buffers bytes using the given ArrayPool so that mark and reset work;
            // only the local reference is replaced.
            inputStream = new RecyclableBufferedInputStream(inputStream, sessionManager);
        }
        inputStream.mark(MARK_LIMIT);
        int size = list.size();
        int orientation = -1;
        int i = 0;
        while (i < size) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                // -1 means this parser could not tell, so the loop moves on. Any other value
                // returns at once, after the finally block has reset the stream.
                orientation = imageHeaderParser.getOrientation(inputStream, sessionManager);
                if (orientation != -1) {
                    return orientation;
                }
                i++;
            } finally {
                // Runs on every path, including exceptions, so the stream is back at the mark
                // whether a parser answered, declined or threw.
                inputStream.reset();
            }
        }
        // Reached only when the list is empty or every parser returned -1, so this is always -1.
        return orientation;
    }

    public static ImageType getImageType(List<ImageHeaderParser> list, InputStream inputStream, ArrayPool sessionManager) throws IOException {
        if (inputStream == null) {
            return ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, sessionManager);
        }
        inputStream.mark(MARK_LIMIT);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageType type = imageHeaderParser.getType(inputStream);
                if (type != ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageType.UNKNOWN;
    }

    public static ImageType getImageTypeFromBuffer(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Nothing here marks or rewinds the buffer, so each parser receives it in whatever
            // position the previous parser left.
            ImageType type = list.get(i).getType(byteBuffer);
            if (type != ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageType.UNKNOWN;
    }
}
