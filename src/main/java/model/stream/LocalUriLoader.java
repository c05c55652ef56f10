package model.stream;

import android.content.Context;
import android.net.Uri;

import b3.n_2;
import b3.o_2;
import b3.r_2;

import java.io.InputStream;

import image.decode.i_2;

public class LocalUriLoader implements n_2<Uri, InputStream> {

    private final Context context;

    public LocalUriLoader(Context context) {
        // The application context is kept so the loader does not hold a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * May return null, so callers must handle missing load data.
     */
    @Override
    public n_2.a_2<InputStream> b(Uri model, int width, int height, i_2 options) {
        if (v2.b_2.d(width, height)) {
            return new n_2.a_2<>(new q3.b_2(model), v2.c_2.f(context, model));
        }

        // Sizes that are not accepted get no load data.
        return null;
    }

    @Override
    public boolean a(Uri model) {
        return v2.b_2.a(model);
    }

    public static class Factory implements o_2<Uri, InputStream> {
        private final Context context;

        /**
         * Stored as given; each loader narrows it to the application context.
         */
        public Factory(Context context) {
            this.context = context;
        }

        @Override
        public n_2<Uri, InputStream> b(r_2 multiFactory) {
            return new LocalUriLoader(context);
        }
    }
}
