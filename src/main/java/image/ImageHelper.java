package image;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Structures the matrix operations on one ImageView: animated values are given relative to the
 * scale at which the drawable fits the view, and converted to image matrix values here.
 */
public class ImageHelper {

    private final ImageView imageView;
    private final float[] values = new float[9];
    private float fitScale = 1f;

    public ImageHelper(ImageView imageView) {
        this.imageView = imageView;
        refreshState();
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Converts a value relative to the fitted image to the value of the given matrix entry.
     */
    public float toMatrixValue(int index, float value) {
        if (index == Matrix.MSCALE_X || index == Matrix.MSCALE_Y) {
            return value * fitScale;
        }
        return value;
    }

    /**
     * Reads the image matrix and the drawable's fit scale again after the matrix changed.
     */
    public void refreshState() {
        imageView.getImageMatrix().getValues(values);
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
            fitScale = Math.min((float) imageView.getWidth() / drawable.getIntrinsicWidth(),
                    (float) imageView.getHeight() / drawable.getIntrinsicHeight());
        }
    }
}
