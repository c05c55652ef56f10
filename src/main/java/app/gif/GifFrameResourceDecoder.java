/*
 * Turns a GifDecoder into its next frame, wrapped as a Bitmap resource tied to the given pool. It
 * accepts every source and ignores width, height and options. Each decode call moves the decoder
 * on by one frame.
 */
package app.gif;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import image.decode.Options;
import image.decode.ResourceDecoder;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class GifFrameResourceDecoder implements ResourceDecoder<GifDecoder, Bitmap> {
    private final BitmapPool bitmapPool;

    public GifFrameResourceDecoder(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    @Override
    public boolean handles(GifDecoder source, Options options)  {
        return true;
    }

    @Override
    public Resource<Bitmap> decode(GifDecoder source, int width, int height, Options options)  {
        // The frame is wrapped together with the pool so the Bitmap can go back to it when the
        // resource is released.
        return BitmapResource.obtain(source.getNextFrame(), bitmapPool);
    }
}
