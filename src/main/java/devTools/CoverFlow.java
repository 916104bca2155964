/*
 * Every constructor turns on static transformations, so the Gallery asks
 * getChildStaticTransformation for each child whenever it draws. That method converts the child's
 * distance from the centre recorded in onSizeChanged into an angle. transformImageBitmap then
 * turns the angle into a 3D camera matrix written into the child's Transformation. The single
 * Camera is shared by all children and is saved and restored around each one.
 */
package devTools;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery drawn as a cover flow: the centred item faces the viewer, items to its sides turn away
 * about the vertical axis (up to MAX_ROTATION degrees) and sink back, the nearer to the centre the
 * flatter and larger.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {
    /**
     * Largest turn of a side item, in degrees.
     */
    private static final int MAX_ROTATION = 60;
    /**
     * Depth offset for a centred child; a negative camera z brings the child nearer and so larger.
     */
    private static final int MAX_ZOOM = -120;

    private final Camera mCamera = new Camera();
    private int mCoverflowCenter;

    public CoverFlow(Context context) {
        super(context);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setStaticTransformationsEnabled(true);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Horizontal centre of the content area, e.g. width 480 with paddings 20 and 20 gives 440
        // / 2 + 20 = 240.
        mCoverflowCenter = (w - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        int childCenter = child.getLeft() + child.getWidth() / 2;
        int childWidth = child.getWidth();

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        int rotationAngle = 0;
        // A child not yet laid out (width 0) or exactly centred stays flat, which also avoids
        // dividing by zero.
        if (childWidth > 0 && childCenter != mCoverflowCenter) {
            // One child width off centre turns the child by the full angle.
            rotationAngle = (int) (((float) (mCoverflowCenter - childCenter) / childWidth) * MAX_ROTATION);
            // Children more than one width from the centre would exceed the limit, so they are
            // held at plus or minus 60.
            if (Math.abs(rotationAngle) > MAX_ROTATION) {
                rotationAngle = rotationAngle < 0 ? -MAX_ROTATION : MAX_ROTATION;
            }
        }
        // A child right of centre gets a negative angle: with centre 240, child centre 340 and
        // width 200, the angle is -100 / 200 * 60 = -30.
        transformImageBitmap(child, t, rotationAngle);
        // Newer platforms cache the transformation; the child must redraw while the flow moves.
        child.invalidate();
        return true;
    }

    private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
        // Saving and restoring keeps each child's translations and rotation from piling onto the
        // next child's, since the Camera is shared.
        mCamera.save();
        Matrix imageMatrix = t.getMatrix();
        // A positive layout size wins; match_parent and wrap_content are negative constants, so
        // for those the laid-out size is used.
        int height = child.getLayoutParams() != null && child.getLayoutParams().height > 0 ? child.getLayoutParams().height : child.getHeight();
        int width = child.getLayoutParams() != null && child.getLayoutParams().width > 0 ? child.getLayoutParams().width : child.getWidth();
        int rotation = Math.abs(rotationAngle);

        // Net depth is 100 plus the zoom: 0 degrees gives -20, 30 degrees gives 25, so turned
        // items sit farther back.
        mCamera.translate(0.0f, 0.0f, 100.0f);
        // Items near the centre come forward: at 0 degrees the zoom is MAX_ZOOM, at 60 it is -30.
        if (rotation < MAX_ROTATION) {
            float zoomAmount = (float) (MAX_ZOOM + (rotation * 1.5));
            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }
        mCamera.rotateY(rotationAngle);
        mCamera.getMatrix(imageMatrix);
        // Rotate about the child's centre rather than its top-left corner.
        imageMatrix.preTranslate(-(width / 2f), -(height / 2f));
        imageMatrix.postTranslate((width / 2f), (height / 2f));
        mCamera.restore();
    }
}
