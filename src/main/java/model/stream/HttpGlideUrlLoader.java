package model.stream;

import b3.g_2;
import b3.m_2;
import b3.n_2;
import b3.o_2;
import b3.r_2;

import java.io.InputStream;

import image.decode.h_2;
import image.decode.i_2;

import u2.j_2;

/**
 * Model loader that turns {@link g_2} models into {@link InputStream} data.
 */
public class HttpGlideUrlLoader implements n_2<g_2, InputStream> {
    /**
     * Timeout option handed to the fetcher, 2500 by default.
     */
    public static final h_2<Integer> TIMEOUT =
            h_2.f("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    /**
     * Shared by every loader from one Factory; may be null, in which case each request uses its
     * own model unchanged.
     */
    private final m_2<g_2, g_2> modelCache;

    /**
     * A null modelCache is accepted and disables the lookup below.
     */
    public HttpGlideUrlLoader(m_2<g_2, g_2> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public n_2.a_2<InputStream> b(g_2 model, int width,
                                  int height, i_2 options) {
        // Reuse an equal model from the cache, or store this one for later requests.
        g_2 url = model;
        if (modelCache != null) {
            url = modelCache.a(model, 0, 0);
            if (url == null) {
                // The model is stored as its own value, so a later equal model resolves to this
                // first instance.
                modelCache.b(model, 0, 0, model);
                url = model;
            }
        }
        int timeout = options.c(TIMEOUT);
        return new n_2.a_2<>(url, new j_2(url, timeout));
    }

    @Override
    public boolean a(g_2 model) {
        // Every model is accepted, with no scheme or content check.
        return true;
    }

    /**
     * The default factory for {@link HttpGlideUrlLoader}s.
     */
    public static class Factory implements o_2<g_2, InputStream> {
        /**
         * One cache per factory instance, shared by all the loaders it builds.
         */
        private final m_2<g_2, g_2> modelCache = new m_2<>(500L);

        @Override
        public n_2<g_2, InputStream> b(r_2 multiFactory) {
            return new HttpGlideUrlLoader(modelCache);
        }

    }
}
