/*
 * Glide model loader that adapts java.net.URL models. It wraps each one in a GlideUrl and passes
 * width, height and options unchanged to a delegate GlideUrl loader. The Factory gets that
 * delegate from the multi-model factory when it builds the loader, and handles accepts every URL.
 */
package model.stream;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.Options;

/**
 * Loads {@link URL} models through a delegate loader for {@link GlideUrl} models.
 */
public class UrlLoader implements ModelLoader<URL, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> delegate;

    public UrlLoader(ModelLoader<GlideUrl, InputStream> glideUrlLoader) {
        this.delegate = glideUrlLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(URL model, int width, int height, Options options) {
        // The load data and its key come from the delegate, so a URL and an equal GlideUrl are
        // loaded the same way.
        return delegate.buildLoadData(new GlideUrl(model), width, height, options);
    }

    @Override
    public boolean handles(URL model) {
        return true;
    }

    /**
     * Factory for creating {@link UrlLoader UrlLoaders}.
     */
    public static class Factory implements ModelLoaderFactory<URL, InputStream> {

        @Override
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // The delegate is whatever loader the multi-factory returns for GlideUrl to
            // InputStream, for example HttpGlideUrlLoader when its factory is registered.
            return new UrlLoader(
                    multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
