package com.landeto.gdm.resources;

/**
 * Resource ids of the app's screens, by screen.
 */
public final class AppResources {

    public static final class SpamFilterViewIds {
        public static final int toolbar = R.id.image_viewer_toolbar;
        public static final int received_image = R.id.image_viewer_received_image;
        public static final int image_progress = R.id.image_viewer_image_progress;
    }
}
