package com.renlenex.background.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The editor's cursor layer over the image: mode 0 draws nothing, 1 the brush circle offset
 * above the finger, 2 the auto fill target 66 dp above the finger, 3 the lasso line offset above
 * the finger. The lasso line is drawn through offsetMatrix; resetting that matrix drops the line.
 */
public class BrushView extends View {

    public float radius, cursorX, cursorY, offset;
    private int mode = 1;
    private final Path lassoPath = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The same 66 dp the activity uses for its topOffset.
    private final float targetOffset = getResources().getDisplayMetrics().density * 66;

    /**
     * Overriding reset makes every offsetMatrix.reset() clear the lasso line as well, so each
     * startCursor begins a fresh line.
     */
    public Matrix offsetMatrix = new Matrix() {
        @Override
        public void reset() {
            super.reset();
            lassoPath.reset();
        }
    };

    public BrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Starts a new lasso line at (x, y). The points are stored where the finger is, and the
     * translation makes the line show offset pixels above them.
     */
    public void startCursor(float x, float y) {
        offsetMatrix.reset();
        offsetMatrix.setTranslate(0, -offset);
        lassoPath.moveTo(x, y);
    }

    public void moveCursor(float x, float y) {
        lassoPath.lineTo(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mode == 0) return;
        paint.setColor(Color.RED);
        // This small circle marks the finger itself in every mode except 0.
        canvas.drawCircle(cursorX, cursorY, 8, paint);
        if (mode == 1) {
            // With offset 100 and the finger at y 500, the brush circle is centred at y 400.
            canvas.drawCircle(cursorX, cursorY - offset, radius, paint);
        } else if (mode == 2) {
            canvas.drawLine(cursorX - 20, cursorY - targetOffset, cursorX + 20, cursorY - targetOffset, paint);
            canvas.drawLine(cursorX, cursorY - targetOffset - 20, cursorX, cursorY - targetOffset + 20, paint);
        } else if (mode == 3) {
            paint.setColor(Color.BLUE);
            // save and restore keep the translation from reaching anything drawn later.
            canvas.save();
            canvas.concat(offsetMatrix);
            canvas.drawPath(lassoPath, paint);
            canvas.restore();
        }
    }
}
