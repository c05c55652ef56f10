package model.stream;

import android.content.Context;
import android.net.Uri;

import b3.n_2;
import b3.o_2;
import b3.r_2;

import e3.z_2;

import java.io.InputStream;

import image.decode.i_2;

public class MediaStoreUriLoader implements n_2<Uri, InputStream> {

    private final Context context;

    public MediaStoreUriLoader(Context context) {
        // The application context is kept so the loader does not hold a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * True only when the option is set and equals exactly -1; an unset option counts as not
     * requested.
     */
    private boolean isOriginalSizeRequested(i_2 options) {
        final Long originalSize = options.c(z_2.d);
        // The null check must come first: comparing with -1 unboxes the Long.
        return originalSize != null && originalSize == -1;
    }

    @Override
    public n_2.a_2<InputStream> b(Uri model, int width, int height, i_2 options) {
        // Both the size check and the option must pass.
        if (v2.b_2.d(width, height) && isOriginalSizeRequested(options)) {
            return new n_2.a_2<>(new q3.b_2(model), v2.c_2.g(context, model));
        }

        // Other sizes or options get no load data.
        return null;
    }

    @Override
    public boolean a(Uri model) {
        return v2.b_2.c(model);
    }

    public static class Factory implements o_2<Uri, InputStream> {
        private final Context context;

        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            return new MediaStoreUriLoader(context);
        }
    }
}
