package image.animation;

import android.animation.ValueAnimator;

import image.ImageHelper;

/**
 * Animation listener to edit an ImageView's transformation matrix.
 */
public abstract class MatrixAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    private ImageHelper helper;

    private float[] matrixValues;

    /**
     * Creates a new MatrixAnimationListener instance for an ImageHelper.
     *
     * @param imageHelper the ImageHelper of the ImageView to animate.
     */
    public MatrixAnimationListener(ImageHelper imageHelper) {
        helper = imageHelper;
        // One nine-entry buffer is allocated per listener and reused on every frame, since a 3x3
        // Matrix fills exactly nine values. Each update overwrites it, so it holds no state
        // between frames.
        matrixValues = new float[9];
    }

    /**
     * Gets the ImageHelper of this listener.
     *
     * @return the instance that structures the operations on this listener's ImageView.
     */
    public ImageHelper getHelper() {
        return helper;
    }

    /**
     * Gets a container for the image matrix values.
     *
     * @return a container for image matrix values.
     */
    protected float[] getMatrixValues() {
        return matrixValues;
    }
}
