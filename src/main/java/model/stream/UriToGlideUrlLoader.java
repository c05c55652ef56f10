package model.stream;

import android.net.Uri;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;

/**
 * Converts {@link Uri Uris} with the 'http' or 'https' scheme to {@link GlideUrl} models so they
 * can be loaded by an underlying loader for those models.
 */
public class UriToGlideUrlLoader implements ModelLoader<Uri, InputStream> {
    /**
     * Matched exactly against Uri.getScheme(), so the check is case-sensitive and a null scheme
     * never matches.
     */
    private static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("http", "https")));

    private final ModelLoader<GlideUrl, InputStream> delegate;

    public UriToGlideUrlLoader(ModelLoader<GlideUrl, InputStream> glideUrlLoader) {
        delegate = glideUrlLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
        // The whole Uri string becomes the model; width, height and options pass through
        // unchanged.
        return delegate.buildLoadData(new GlideUrl(uri.toString()), width, height, options);
    }

    @Override
    public boolean handles(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }

    /** Factory for producing {@link UriToGlideUrlLoader UriToGlideUrlLoaders}. */
    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate is whatever the multi-factory returns for GlideUrl to InputStream.
            return new UriToGlideUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
