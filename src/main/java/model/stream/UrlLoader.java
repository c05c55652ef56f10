package model.stream;

import b3.g_2;
import b3.n_2;
import b3.o_2;
import b3.r_2;

import java.io.InputStream;
import java.net.URL;

import image.decode.i_2;

/**
 * Loads {@link URL} models through a delegate loader for {@link g_2} models.
 */
public class UrlLoader implements n_2<URL, InputStream> {
    private final n_2<g_2, InputStream> delegate;

    public UrlLoader(n_2<g_2, InputStream> glideUrlLoader) {
        this.delegate = glideUrlLoader;
    }

    @Override
    public n_2.a_2<InputStream> b(URL model, int width, int height, i_2 options) {
        // The URL is wrapped as given; size and options are left to the delegate.
        return delegate.b(new g_2(model), width, height, options);
    }

    @Override
    public boolean a(URL model) {
        // Every URL is accepted, whatever its protocol.
        return true;
    }

    /**
     * Factory for creating {@link UrlLoader UrlLoaders}.
     */
    public static class Factory implements o_2<URL, InputStream> {

        @Override
        public n_2<URL, InputStream> b(r_2 multiFactory) {
            return new UrlLoader(
                    multiFactory.d(g_2.class, InputStream.class));
        }

    }
}
