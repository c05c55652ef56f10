/*
 * Bitmap decode preferences; DEFAULT points at the deprecated ARGB_8888 value that excludes
 * hardware bitmaps.
 */
package image.decode;

public enum DecodeFormat {
    PREFER_ARGB_8888,
    @Deprecated
    PREFER_ARGB_8888_DISALLOW_HARDWARE,
    PREFER_RGB_565;

    public static final DecodeFormat DEFAULT = PREFER_ARGB_8888_DISALLOW_HARDWARE;
}
