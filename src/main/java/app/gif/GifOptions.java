/*
 * Holds two GIF decode options under Glide's option keys: the decode format, DEFAULT by default,
 * and a flag to turn animation off, false by default.
 */
package app.gif;

import image.decode.DecodeFormat;
import image.decode.Option;

public final class GifOptions {
    public static final Option<DecodeFormat> DECODE_FORMAT = Option.of("com.bumptech.glide.load.resource.gif.GifOptions.DecodeFormat", DecodeFormat.DEFAULT);
    public static final Option<Boolean> DISABLE_ANIMATION = Option.of("com.bumptech.glide.load.resource.gif.GifOptions.DisableAnimation", Boolean.valueOf(false));
}
