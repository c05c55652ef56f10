/*
 * Glide model loader for media-store video URIs. It returns a video ThumbFetcher only when the
 * requested size is a thumbnail size and the VideoDecoder.TARGET_FRAME option is -1; in every
 * other case buildLoadData returns null. The nested Factory passes its context to each loader,
 * which keeps only the application context.
 */
package model.stream;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import com.bumptech.glide.load.resource.bitmap.VideoDecoder;

import java.io.InputStream;

import com.bumptech.glide.load.Options;

public class MediaStoreUriLoader implements ModelLoader<Uri, InputStream> {

    private final Context context;

    public MediaStoreUriLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    private boolean isOriginalSizeRequested(Options options) {
        final Long originalSize = options.get(VideoDecoder.TARGET_FRAME);
        // A missing option counts as not requested, and only the exact value -1 passes. For
        // example, a target frame of 0 or 1000 makes buildLoadData return null.
        return originalSize != null && originalSize == -1;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        if (MediaStoreUtil.isThumbnailSize(width, height) && isOriginalSizeRequested(options)) {
            // Keyed by the URI alone, like the image loader, so the size does not change the key.
            return new ModelLoader.LoadData<>(new ObjectKey(model), ThumbFetcher.buildVideoFetcher(context, model));
        }

        // Other sizes or options get no load data.
        return null;
    }

    @Override
    public boolean handles(Uri model) {
        // Only media-store video URIs are claimed; image URIs go to other loaders such as
        // LocalUriLoader.
        return MediaStoreUtil.isMediaStoreVideoUri(model);
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new MediaStoreUriLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
