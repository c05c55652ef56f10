package model.stream;

import android.net.Uri;

import b3.g_2;
import b3.n_2;
import b3.o_2;
import b3.r_2;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import image.decode.i_2;

/**
 * Converts {@link Uri Uris} with the 'http' or 'https' scheme to {@link g_2} models so they
 * can be loaded by an underlying loader for those models.
 */
public class UriToGlideUrlLoader implements n_2<Uri, InputStream> {
    /**
     * Matched exactly against Uri.getScheme(), so the check is case-sensitive and a null scheme
     * never matches.
     */
    private static final Set<String> SCHEMES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("http", "https")));

    private final n_2<g_2, InputStream> delegate;

    public UriToGlideUrlLoader(n_2<g_2, InputStream> glideUrlLoader) {
        delegate = glideUrlLoader;
    }

    @Override
    public n_2.a_2<InputStream> b(Uri uri, int width, int height, i_2 options) {
        // The whole Uri string becomes the model; width, height and options pass through
        // unchanged.
        return delegate.b(new g_2(uri.toString()), width, height, options);
    }

    @Override
    public boolean a(Uri uri) {
        return SCHEMES.contains(uri.getScheme());
    }

    /** Factory for producing {@link UriToGlideUrlLoader UriToGlideUrlLoaders}. */
    public static class Factory implements o_2<Uri, InputStream> {

        @Override
        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            // The delegate is whatever the multi-factory returns for g_2 to InputStream.
            return new UriToGlideUrlLoader(multiFactory.d(g_2.class, InputStream.class));
        }

    }
}
