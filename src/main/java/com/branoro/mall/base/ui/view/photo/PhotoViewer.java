/*
 * Turns touch input on an ImageView into zoom and pan of its image. onTouch feeds every event to a
 * framework tap detector and a scale/drag detector, which call back onDrag, onScale and onFling.
 * Each of these posts a change to suppMatrix and then calls checkAndDisplayMatrix, which pulls the
 * image back inside the view and sets baseMatrix times suppMatrix as the image matrix. update
 * rebuilds baseMatrix and clears the user's zoom; it runs when the drawable changes, the view is
 * resized or zooming is toggled. A fling runs as a runnable that re-posts itself on the view's
 * animation loop until the scroller finishes or a new touch cancels it.
 */
package com.branoro.mall.base.ui.view.photo;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

import com.branoro.mall.base.ui.view.photo.gesture.GestureDetector;
import com.branoro.mall.base.ui.view.photo.gesture.GestureDetectorFactory;
import com.branoro.mall.base.ui.view.photo.gesture.OnGestureListener;
import com.branoro.mall.base.ui.view.photo.scroller.ScrollerCompat;

/**
 * Gives an ImageView pinch zoom, drag, fling and double-tap zoom. The image is first fitted to the
 * view (base matrix); the user's zoom and pan are kept in a second matrix that is kept inside the
 * view's bounds, and the product of both is set as the image matrix. A single tap is reported to
 * the OnViewTapListener.
 */
public class PhotoViewer implements View.OnTouchListener, OnGestureListener, View.OnLayoutChangeListener {

    /**
     * Called from onSingleTapConfirmed with the tap position in the view's coordinates; it is not
     * called for the first tap of a double tap.
     */
    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * Scale limits apply to suppMatrix alone, so 1.0 means the image as fitted by baseMatrix and
     * 3.0 means three times that size.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3.0f;

    private final ImageView imageView;
    /**
     * Reports drags, flings and pinch scaling back to this class through OnGestureListener.
     */
    private final GestureDetector scaleDragDetector;
    private final android.view.GestureDetector tapDetector;
    /**
     * Scratch matrix rebuilt by getDisplayRect and checkAndDisplayMatrix. Callers must not keep
     * it, because the next call overwrites it.
     */
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * getDisplayRect returns this shared instance, so a rect read earlier is overwritten by the
     * next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] matrixValues = new float[9];

    private OnViewTapListener viewTapListener;
    private boolean zoomable = true;
    private FlingRunnable currentFling;

    public PhotoViewer(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // The MATRIX scale type is required, or the view ignores setImageMatrix.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        scaleDragDetector = GestureDetectorFactory.create(imageView.getContext(), this);
        tapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        if (viewTapListener != null) {
                            viewTapListener.onViewTap(PhotoViewer.this.imageView, e.getX(), e.getY());
                        }
                        // Returns false when no listener is set, so the tap is not counted as
                        // handled by this detector.
                        return viewTapListener != null;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // Steps min -> mid -> max -> min around the tapped point.
                        float scale = getScale();
                        // For example, scale 1.2 gives target 1.75 and a factor of about 1.458.
                        // Scale 2.0 gives 3.0. Scale 3.0 gives 1.0, a factor of 1/3, back to the
                        // fitted size.
                        float target = scale < MID_SCALE ? MID_SCALE : (scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE);
                        suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                        checkAndDisplayMatrix();
                        return true;
                    }
                });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        // Changing zoomable also resets any current zoom and pan.
        update();
    }

    public boolean isZoomable() {
        return zoomable;
    }

    public float getScale() {
        suppMatrix.getValues(matrixValues);
        // Reads only the x scale of the user's matrix, which is correct as long as scaling here
        // stays uniform.
        return matrixValues[Matrix.MSCALE_X];
    }

    /**
     * Refits the image after the drawable or the view size changed, dropping any zoom and pan.
     */
    public void update() {
        // baseMatrix must be rebuilt before checkAndDisplayMatrix, which clamps against the
        // product of both matrices.
        updateBaseMatrix(imageView.getDrawable());
        suppMatrix.reset();
        checkAndDisplayMatrix();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A move that keeps the same width and height does not refit, so the user's zoom survives
        // it.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Returning false leaves the touch to the view's normal handling.
        if (!zoomable || imageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The viewer takes the gesture; onDrag hands it back to the parent at an edge.
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            cancelFling();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A pinch that ended below the minimum springs back to it.
            if (getScale() < MIN_SCALE) {
                RectF rect = getDisplayRect();
                // Both factors are computed before postScale runs, so they use the same scale. For
                // example, 0.6 gives about 1.667, scaled about the image's centre.
                suppMatrix.postScale(MIN_SCALE / getScale(), MIN_SCALE / getScale(), rect.centerX(), rect.centerY());
                checkAndDisplayMatrix();
            }
        }
        // Both detectors see every event; the event counts as handled if either one consumes it.
        boolean handled = tapDetector.onTouchEvent(ev);
        handled |= scaleDragDetector.onTouchEvent(ev);
        return handled;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // Pans are skipped during a pinch so the pinch alone moves the image.
        if (scaleDragDetector.isInProgress()) {
            return;
        }
        suppMatrix.postTranslate(dx, dy);
        checkAndDisplayMatrix();
        // When the image cannot move further this way, the pager may page instead.
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        // The check allows one pixel of slack; && binds tighter than ||. For example, with left at
        // -0.5 and dx 3, the image is at its left edge and the finger is dragging right.
        boolean atEdge = rect.left >= -1 && dx >= 1 || rect.right <= getWidth() + 1 && dx <= -1;
        // The gesture is handed back only when the drag is mostly horizontal.
        if (parent != null && atEdge && Math.abs(dx) > Math.abs(dy)) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // Every fling gets a fresh runnable and scroller; cancelFling on the next ACTION_DOWN
        // stops it.
        currentFling = new FlingRunnable();
        currentFling.fling((int) velocityX, (int) velocityY);
        // The first step runs on the UI thread; later steps come from postOnAnimation in run.
        imageView.post(currentFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Zooming in is allowed below MAX_SCALE and zooming out above MIN_SCALE / 2 = 0.5. A
        // single step can pass the limit, for example 2.9 × 1.1 = 3.19. Zoom-outs below 1.0 spring
        // back on ACTION_UP.
        if ((scale < MAX_SCALE || scaleFactor < 1f) && (scale > MIN_SCALE / 2 || scaleFactor > 1f)) {
            suppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void cancelFling() {
        if (currentFling != null) {
            currentFling.cancel();
            currentFling = null;
        }
    }

    private int getWidth() {
        // Content width inside the padding; every bound here is measured against it.
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private RectF getDisplayRect() {
        Drawable d = imageView.getDrawable();
        // A null drawable maps to an empty rect at the matrix origin.
        displayRect.set(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    private void updateBaseMatrix(Drawable d) {
        baseMatrix.reset();
        // baseMatrix stays identity until both the image and the view have a size; onLayoutChange
        // refits once the view is laid out.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        // CENTER scales uniformly so the whole image fits, then centres it. For example, a
        // 1000×500 image in a 500×500 view becomes 500×250 with a 125 px gap above and below.
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Keeps the image inside the view: centred on an axis where it is smaller than the view, and
     * with no gap at an edge where it is larger.
     */
    private void checkAndDisplayMatrix() {
        RectF rect = getDisplayRect();
        float dx = 0, dy = 0;
        // Example with a view height of 800. A rect 400 high at top 100 gets dy = 200 − 100 = 100,
        // which centres it. A rect 1200 high at top 50 gets dy = −50.
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        // The correction goes into suppMatrix, so later gestures start from the clamped position.
        suppMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    private class FlingRunnable implements Runnable {
        private final ScrollerCompat scroller = ScrollerCompat.getScroller(imageView.getContext());
        private int currentX, currentY;

        void cancel() {
            scroller.forceFinished(true);
        }

        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            // Scroll position is the negated offset of the image's top-left corner. For example,
            // left at −200 gives startX 200, within the range 0..maxX.
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            int maxX = Math.max(0, Math.round(rect.width() - getWidth()));
            int maxY = Math.max(0, Math.round(rect.height() - getHeight()));
            currentX = startX;
            currentY = startY;
            // Nothing is started when the image fits on both axes, since there is no room to
            // scroll.
            if (maxX > 0 || maxY > 0) {
                scroller.fling(startX, startY, velocityX, velocityY, 0, maxX, 0, maxY, 0, 0);
            }
        }

        @Override
        public void run() {
            if (scroller.isFinished() || !scroller.computeScrollOffset()) {
                return;
            }
            int newX = scroller.getCurrX();
            int newY = scroller.getCurrY();
            // The image moves opposite to the scroll position. If x goes from 200 to 260, the
            // image shifts 60 px left.
            suppMatrix.postTranslate(currentX - newX, currentY - newY);
            checkAndDisplayMatrix();
            currentX = newX;
            currentY = newY;
            // Re-posts itself for the next frame; the early return above ends the loop.
            imageView.postOnAnimation(this);
        }
    }
}
