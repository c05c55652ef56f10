package image.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

import image.ImageHelper;

/**
 * Animation listener that works with scale animators.
 *
 */
public class ScaleAnimationListener extends MatrixAnimationListener {

    private final static String TAG = ScaleAnimationListener.class.getSimpleName();

    private float pivotX;
    private float pivotY;
    private boolean usePivot;

    /**
     * Creates a new scale listener for an ImageHelper.
     *
     * @param helper the ImageHelper of the ImageView to animate.
     * @param pivotX the horizontal pivot point of the scale transformation.
     * @param pivotY the vertical pivot point of the scale transformation.
     */
    public ScaleAnimationListener(ImageHelper helper, float pivotX, float pivotY) {
        super(helper);
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.usePivot = true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ImageHelper helper = getHelper();
        ImageView imageView = helper.getImageView();
        // nothing to scale while the view has no drawable
        if (imageView.getDrawable() != null) {
            Matrix imageMatrix = imageView.getImageMatrix();
            float[] matrixValues = getMatrixValues();
            imageMatrix.getValues(matrixValues);
            // postScale multiplies, so the absolute target is divided by the current X scale to
            // get a relative factor: current 2.0, target 3.0 gives 1.5. The current scale must be
            // non-zero.
            float newScaleX = helper.toMatrixValue(Matrix.MSCALE_X, (float) animation.getAnimatedValue()) /
                    matrixValues[Matrix.MSCALE_X];

            // The constructor always sets usePivot, so scaling is about (pivotX, pivotY). The else
            // branch scales about the origin. Both axes get the X factor.
            if (usePivot) {
                imageMatrix.postScale(newScaleX, newScaleX, pivotX, pivotY);
            } else {
                imageMatrix.postScale(newScaleX, newScaleX);
            }

            helper.refreshState();
            imageView.invalidate();
        }
    }
}
