package com.landeto.gdm.authui.vcart;

/**
 * Events the cart web view posts on OptionsHolder's vCart bus: shown, failed to load, left.
 */
public class VCartEvents {

    public static class WebViewEvent {
        public enum Type {
            IMPRESSION,
            ERROR,
            DONE
        }

        public final Type type;

        public WebViewEvent(Type type) {
            this.type = type;
        }
    }
}
