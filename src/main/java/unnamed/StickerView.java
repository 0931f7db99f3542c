/*
 * The constructor builds one image and four corner handles and wires each handle's touches;
 * setComponentInfo then gives the sticker its size, place, rotation and alpha. Position is kept in
 * the view's x and y, and setSize holds the centre fixed while width and height change. The body
 * and the move handle share startDrag, drag and their gesture fields, while the rotate and scale
 * handles measure from the sticker's centre on screen. Each gesture step ends in a callback, so
 * one must be set before the first touch.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renlenex.background.eraser.R;

/**
 * The sticker of the background screen: shows the user's cut-out (AppConstants.processedBitmap)
 * and, while its border is shown, the delete, rotate, scale and move handles on its corners. It
 * reports each gesture through its TouchCallback.
 */
public class StickerView extends RelativeLayout {

    /**
     * Called from the matching touch events on the main thread; one of the Mid or XY calls comes
     * on every drag step.
     */
    public interface TouchCallback {
        void onStickerTouchDown(View v, MotionEvent event);

        void onStickerTouchUp(View v, MotionEvent event);

        void onStickerTouchMove(View v, MotionEvent event);

        void onRotateDown(View v, MotionEvent event);

        void onRotateUp(View v, MotionEvent event);

        void onScaleDown(View v, MotionEvent event);

        void onScaleUp(View v, MotionEvent event);

        void onMoveDown(View v, MotionEvent event);

        void onMoveUp(View v, MotionEvent event);

        void onDelete();

        void onXY(View v);

        void onMidX(View v);

        void onMidY(View v);

        void onMidXY(View v);

        void onTouchMoveUpClick(View v);
    }

    private final ImageView image;
    /**
     * Delete, rotate, scale and move, in that order; shown and hidden together with the border.
     */
    private final View[] handles;
    private final GradientDrawable border = new GradientDrawable();
    /**
     * 24 dp in pixels; it also sets the image's margins and the smallest size scaling allows.
     */
    private final int handleSize;
    private TouchCallback callback;
    private boolean borderVisible;
    private boolean fromAddText;
    /**
     * Size of the surrounding layout, 0 until setLayoutSize is called, used only for the
     * centre-line checks.
     */
    private int layoutWidth, layoutHeight;

    // The gesture in progress, in screen coordinates
    private float lastX, lastY, downX, downY, startAngle, startRotation, startDistance;
    /**
     * Layout size when a scale drag starts; each move multiplies these, not the current size, so
     * the steps do not compound.
     */
    private int startWidth, startHeight;
    /**
     * Set once a drag passes the touch slop; it decides between the touch-up and tap callbacks.
     */
    private boolean moved;

    public StickerView(Context context) {
        super(context);
        handleSize = DimensionUtils.dpToPx(context, 24);
        border.setStroke(DimensionUtils.dpToPx(context, 2), 0xFF29B6F6);

        image = new ImageView(context);
        image.setImageBitmap(AppConstants.processedBitmap);
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Half-handle margins put each handle's centre on a corner of the image, half over it and
        // half outside.
        imageParams.setMargins(handleSize / 2, handleSize / 2, handleSize / 2, handleSize / 2);
        addView(image, imageParams);

        View delete = addHandle(R.drawable.sticker_delete, ALIGN_PARENT_LEFT, ALIGN_PARENT_TOP);
        View rotate = addHandle(R.drawable.sticker_rotate, ALIGN_PARENT_RIGHT, ALIGN_PARENT_TOP);
        View scale = addHandle(R.drawable.sticker_scale, ALIGN_PARENT_RIGHT, ALIGN_PARENT_BOTTOM);
        View move = addHandle(R.drawable.sticker_move, ALIGN_PARENT_LEFT, ALIGN_PARENT_BOTTOM);
        handles = new View[]{delete, rotate, scale, move};

        delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDelete();
            }
        });
        rotate.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Angle of the finger around the sticker's centre on screen, read for every
                // action.
                float angle = angleTo(event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startAngle = angle;
                    startRotation = getRotation();
                    callback.onRotateDown(StickerView.this, event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // Adds how far the finger has turned since the press: pressed at 30 degrees
                    // with rotation 10, a finger now at 75 degrees gives 10 + 75 - 30 = 55.
                    setRotation(startRotation + angle - startAngle);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    callback.onRotateUp(StickerView.this, event);
                }
                return true;
            }
        });
        scale.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                float[] centre = centreOnScreen();
                // Distance from the finger to the sticker's centre in screen pixels; the centre
                // stays put while scaling, so the ratio of distances gives the size factor.
                float distance = (float) Math.hypot(event.getRawX() - centre[0], event.getRawY() - centre[1]);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    startDistance = distance;
                    startWidth = getLayoutParams().width;
                    startHeight = getLayoutParams().height;
                    callback.onScaleDown(StickerView.this, event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // The size follows the handle's distance from the centre, which stays put;
                    // it never gets so small that its handles cover it.
                    float factor = Math.max(distance / startDistance, 3f * handleSize / Math.min(startWidth, startHeight));
                    // With 72 px handles and a 300 x 200 sticker, the floor is 3 x 72 / 200 =
                    // 1.08, so dragging to half the start distance still gives 324 x 216.
                    setSize(Math.round(startWidth * factor), Math.round(startHeight * factor));
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    callback.onScaleUp(StickerView.this, event);
                }
                return true;
            }
        });
        move.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Shares the body's drag state, so this handle moves the whole sticker.
                    startDrag(event);
                    callback.onMoveDown(StickerView.this, event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    drag(event);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    callback.onMoveUp(StickerView.this, event);
                }
                return true;
            }
        });
    }

    private View addHandle(int drawable, int horizontal, int vertical) {
        ImageView handle = new ImageView(getContext());
        handle.setImageResource(drawable);
        LayoutParams params = new LayoutParams(handleSize, handleSize);
        params.addRule(horizontal);
        params.addRule(vertical);
        addView(handle, params);
        return handle;
    }

    /**
     * Places the sticker: info's width x height, centred on info's centre, with its rotation and
     * alpha (0-255).
     */
    public void setComponentInfo(StickerInfo info) {
        // New params come first, so setSize finds the same size and leaves x and y alone; the next
        // two lines then place the sticker.
        setLayoutParams(new LayoutParams(info.getWidth(), info.getHeight()));
        setSize(info.getWidth(), info.getHeight());
        // x and y are the top-left corner: a centre of 500 with a width of 300 gives x 350.
        setX(info.getCenterX() - info.getWidth() / 2f);
        setY(info.getCenterY() - info.getHeight() / 2f);
        setRotation(info.getRotation());
        // Converts 0-255 to View alpha: 255 gives 1, and 128 about 0.5.
        setAlpha(info.getAlpha() / 255f);
    }

    // Resizes about the centre. The sticker is placed by x/y alone; the negative end margins keep
    // the parent RelativeLayout from shrinking it to the room left of and below its left/top.
    private void setSize(int width, int height) {
        LayoutParams params = (LayoutParams) getLayoutParams();
        // Moves the corner by half the size change: growing from 300 to 400 wide shifts x by -50,
        // so the centre stays.
        setX(getX() + (params.width - width) / 2f);
        setY(getY() + (params.height - height) / 2f);
        params.width = width;
        params.height = height;
        params.rightMargin = -width;
        params.bottomMargin = -height;
        setLayoutParams(params);
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        // The border is the image's background, so it sits inside the handle margins.
        image.setBackground(visible ? border : null);
        for (View handle : handles) {
            // Hidden handles take no touches while the border is off.
            handle.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public boolean getBorderVisibility() {
        return borderVisible;
    }

    /** The size of the layout the sticker moves in; its centre lines are the ones reported. */
    public void setLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
    }

    /** The background fills the layout, so the sticker needs nothing from its size. */
    public void setBackgroundSize(float width, float height) {
    }

    public void setFromAddText(boolean fromAddText) {
        this.fromAddText = fromAddText;
    }

    public void setOnTouchCallbackListener(TouchCallback callback) {
        this.callback = callback;
    }

    // Touches of the body: a drag moves the sticker; a tap keeps its border shown.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any press on the body shows the border and handles before the drag starts.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            setBorderVisibility(true);
            startDrag(event);
            callback.onStickerTouchDown(this, event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            drag(event);
            callback.onStickerTouchMove(this, event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // A press that never passed the slop counts as a tap.
            if (moved) {
                callback.onStickerTouchUp(this, event);
            } else {
                callback.onTouchMoveUpClick(this);
            }
        }
        return true;
    }

    private void startDrag(MotionEvent event) {
        // Raw screen coordinates, so moving the sticker under the finger does not shift the
        // reference point.
        lastX = downX = event.getRawX();
        lastY = downY = event.getRawY();
        moved = false;
    }

    private void drag(MotionEvent event) {
        // Adds the finger's step since the last event to the view's x and y.
        setX(getX() + event.getRawX() - lastX);
        setY(getY() + event.getRawY() - lastY);
        lastX = event.getRawX();
        lastY = event.getRawY();
        // Latches: once the drag has passed the slop, moving back near the start still counts as
        // moved.
        moved |= Math.hypot(lastX - downX, lastY - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();

        // Reports whether the centre now meets the layout's vertical and horizontal centre lines
        float near = DimensionUtils.dpToPx(getContext(), 2);
        // Compares the sticker's centre with the layout's middle, within 2 dp: at density 2.5 that
        // is 5 px, so in a 1080-wide layout a 300-wide sticker counts for x from 385 to 395.
        boolean midX = Math.abs(getX() + getLayoutParams().width / 2f - layoutWidth / 2f) <= near;
        boolean midY = Math.abs(getY() + getLayoutParams().height / 2f - layoutHeight / 2f) <= near;
        // Exactly one callback per step: both lines first, then either one, else onXY.
        if (midX && midY) {
            callback.onMidXY(this);
        } else if (midX) {
            callback.onMidX(this);
        } else if (midY) {
            callback.onMidY(this);
        } else {
            callback.onXY(this);
        }
    }

    private float[] centreOnScreen() {
        int[] parent = new int[2];
        ((View) getParent()).getLocationOnScreen(parent);
        // The parent's screen position plus x, y and half the size; rotation turns about the
        // view's centre by default, so this point holds at any rotation.
        return new float[]{parent[0] + getX() + getLayoutParams().width / 2f, parent[1] + getY() + getLayoutParams().height / 2f};
    }

    // The angle in degrees of the touch around the sticker's centre
    private float angleTo(MotionEvent event) {
        float[] centre = centreOnScreen();
        // atan2 of the screen offsets, in degrees from -180 to 180; y grows downward, so larger
        // angles turn clockwise, the same way as View rotation.
        return (float) Math.toDegrees(Math.atan2(event.getRawY() - centre[1], event.getRawX() - centre[0]));
    }
}
