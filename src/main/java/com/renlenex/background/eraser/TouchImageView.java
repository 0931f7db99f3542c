/*
 * Keeps one Matrix as the only record of where the image sits. fitToView rebuilds it from the view
 * and drawable sizes whenever either changes, and the touch handler edits it in place.
 * getCurrentZoom and getTransForm read its scale and translation back for callers that turn touch
 * points into bitmap pixels. Touch handling moves between NONE, DRAG and ZOOM. A pinch works from
 * a snapshot taken when the second finger lands, so each move recomputes from that snapshot
 * instead of adding up small steps.
 */
package com.renlenex.background.eraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The editor's image view: shows its bitmap through a matrix, fitted and centred at first and on
 * fitToView(); two fingers pinch-zoom and move the image, and with setPan(true) one finger drags
 * it too. The matrix maps bitmap pixels to view pixels, so a view point x lies over the bitmap
 * pixel (x - getTransForm().x) / getCurrentZoom().
 */
public class TouchImageView extends ImageView {

    /**
     * Gesture states: DRAG is entered only when panning is on, and ZOOM only once a second finger
     * lands far enough from the first.
     */
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;

    private Matrix matrix = new Matrix();
    /**
     * Copy of matrix taken at the start of a pinch; every pinch move starts again from it.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Last position of the dragging finger, so each move translates by the step since the previous
     * event.
     */
    private PointF last = new PointF();
    private PointF startMid = new PointF();
    private float startDist;
    private int state = NONE;
    private boolean pan;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw through the matrix given to setImageMatrix
        // instead of fitting the image itself.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Drawn at its own pixel size, so the matrix alone maps bitmap pixels to the view.
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bm);
        drawable.setTargetDensity(bm.getDensity());
        setImageDrawable(drawable);
        fitToView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    public void setPan(boolean pan) {
        this.pan = pan;
    }

    public void fitToView() {
        // Skips until there is both an image and a laid-out size; onSizeChanged calls again once
        // the view has its size.
        if (getDrawable() == null || getWidth() == 0 || getHeight() == 0) return;
        float bw = getDrawable().getIntrinsicWidth();
        float bh = getDrawable().getIntrinsicHeight();
        // Takes the smaller ratio so the whole bitmap fits: a 2000 x 1000 bitmap in a 1080 x 1920
        // view gives min(0.54, 1.92) = 0.54.
        float scale = Math.min(getWidth() / bw, getHeight() / bh);
        matrix.setScale(scale, scale);
        // Splits the leftover space evenly: in that example the image is 1080 x 540, so x shifts
        // by 0 and y by (1920 - 540) / 2 = 690.
        matrix.postTranslate((getWidth() - bw * scale) / 2, (getHeight() - bh * scale) / 2);
        setImageMatrix(matrix);
    }

    public float getCurrentZoom() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only the X scale is read; all scaling in this class is uniform and nothing here rotates,
        // so it equals the Y scale.
        return values[Matrix.MSCALE_X];
    }

    public PointF getTransForm() {
        float[] values = new float[9];
        matrix.getValues(values);
        // The translation entries are the view coordinates of the bitmap's top-left corner.
        return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                // A new touch never zooms. With panning off, one finger does nothing, yet the
                // event is still consumed.
                state = pan ? DRAG : NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDist = spacing(event);
                // Fingers closer than 10 px would make too small a divisor for the later scale
                // ratio, so the pinch is not started.
                if (startDist > 10f) {
                    savedMatrix.set(matrix);
                    startMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    state = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (state == ZOOM && event.getPointerCount() >= 2) {
                    // Scale is the spacing now over the spacing at the start: fingers moving from
                    // 200 px to 300 px apart give 1.5, applied around the starting midpoint.
                    float scale = spacing(event) / startDist;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, startMid.x, startMid.y);
                    // Then shifts by how far the midpoint has travelled, so one pinch both zooms
                    // and moves the image.
                    matrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - startMid.x,
                            (event.getY(0) + event.getY(1)) / 2 - startMid.y);
                    setImageMatrix(matrix);
                } else if (state == DRAG) {
                    // Adds only the step since the last event, then stores the new position for
                    // the next one.
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    last.set(event.getX(), event.getY());
                    setImageMatrix(matrix);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays down carries on dragging when panning is on.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(stays), event.getY(stays));
                state = pan ? DRAG : NONE;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                state = NONE;
                break;
        }
        // Consuming every event keeps this view receiving the rest of each gesture.
        return true;
    }

    /**
     * Distance between the first two pointers; both callers run only when a second pointer is
     * down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
