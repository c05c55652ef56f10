/*
 * Cache-keyed operation that turns a resource into another resource of the same type at a target
 * width and height.
 */
package image.decode;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;

public interface Transformation<T> extends Key {
    Resource<T> transform(Context context, Resource<T> resource, int width, int height);
}
