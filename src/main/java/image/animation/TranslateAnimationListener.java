package image.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

import image.ImageHelper;

/**
 * Animation listener that works with translate animators.
 *
 */
public class TranslateAnimationListener extends MatrixAnimationListener {

    /**
     * Creates a new translate listener for an ImageHelper.
     *
     * @param helper the ImageHelper of the ImageView to animate.
     */
    public TranslateAnimationListener(ImageHelper helper) {
        super(helper);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ImageHelper helper = getHelper();
        ImageView imageView = helper.getImageView();
        Matrix imageMatrix = imageView.getImageMatrix();
        float[] values = getMatrixValues();
        imageMatrix.getValues(values);
        // The animated translateX and translateY are targets, converted to matrix units. Posting
        // the difference from the current translation lands exactly on the target, so frames never
        // add up: current 40, target 100 posts 60.
        float newTranslateX = helper.toMatrixValue(Matrix.MTRANS_X, (float)
                animation.getAnimatedValue("translateX"));
        float newTranslateY = helper.toMatrixValue(Matrix.MTRANS_Y, (float)
                animation.getAnimatedValue("translateY"));
        imageMatrix.postTranslate(newTranslateX - values[Matrix.MTRANS_X], newTranslateY -
                values[Matrix.MTRANS_Y]);

        imageView.invalidate();
    }
}
