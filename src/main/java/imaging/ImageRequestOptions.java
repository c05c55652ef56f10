package imaging;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide request options, the base that FileStorage derives its image requests from.
 */
public class ImageRequestOptions extends RequestOptions {
}
