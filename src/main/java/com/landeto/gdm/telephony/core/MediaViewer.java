/*
 * Opens a media URI in a browser custom tab and can tint its toolbar; getInstance returns null
 * until initialize runs.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

public class MediaViewer {
    private static MediaViewer instance;

    public static MediaViewer getInstance() {
        return instance;
    }

    public static void initialize() {
        instance = new MediaViewer();
    }

    public void openMedia(Context context, Uri mediaUri, int toolbarColor) {

        CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
        // -1 means keep the default toolbar color. Because -1 is also opaque white in ARGB, white
        // cannot be requested this way.
        if(toolbarColor != -1) {
            customTabsBuilder.setToolbarColor(toolbarColor);
        }
        CustomTabsIntent customTabsIntent = customTabsBuilder.build();
        customTabsIntent.launchUrl(context, mediaUri);
    }
}
