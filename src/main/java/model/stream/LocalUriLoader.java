/*
 * Glide model loader for thumbnails of media-store image URIs. handles accepts only media-store
 * image URIs. buildLoadData returns an image ThumbFetcher keyed by the URI when MediaStoreUtil
 * counts the requested size as a thumbnail size, and returns null for any other size.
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

import java.io.InputStream;

import com.bumptech.glide.load.Options;

public class LocalUriLoader implements ModelLoader<Uri, InputStream> {

    private final Context context;

    public LocalUriLoader(Context context) {
        // Keeps the application context, so the loader holds no reference to an activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri model, int width, int height, Options options) {
        if (MediaStoreUtil.isThumbnailSize(width, height)) {
            // The key is the URI alone, so every thumbnail-size request for one URI shares a key.
            return new ModelLoader.LoadData<>(new ObjectKey(model), ThumbFetcher.buildImageFetcher(context, model));
        }

        // Sizes that are not accepted get no load data.
        return null;
    }

    @Override
    public boolean handles(Uri model) {
        return MediaStoreUtil.isMediaStoreImageUri(model);
    }

    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new LocalUriLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
