/*
 * Keeps one drawable's centre, scale and angle and changes them from single-finger touches. onDraw
 * places the sticker once the view has a size, then draws it and, when shown, the frame and handle
 * at the mapped corners. On ACTION_DOWN, onTouchEvent picks MOVE for a touch inside the sticker or
 * TURN for one near the lower right corner, and applies that mode on each ACTION_MOVE. Drawing,
 * the handle test and isOnSticker all use the transform that stickerMatrix builds, so they always
 * agree.
 */
package mirivex.animationeffect.loveeffect.photoanimation.TextStrickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import mirivex.animationeffect.loveeffect.photoanimation.R;

/**
 * A sticker over the picture, handled with one finger: drag it to move it, drag the round handle
 * at its lower right corner to turn and scale it about its centre. The frame and the handle are
 * the controls; touching the sticker shows them, the screens hide them before a snapshot. The view
 * fills its parent; touches off the sticker pass on to the views below.
 */
public class SingleFingerView extends View {

    /** A new sticker's longer side, as a share of the view's shorter side. */
    private static final float START_SIZE = 0.5f;

    /**
     * Gesture modes held in mode from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; NONE means the
     * current gesture is not handled here.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int TURN = 2;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set to 12 dp in pixels; a touch within twice this of the handle's centre starts a turn, and
     * the sticker's longer side is never scaled below twice this.
     */
    private final float handleRadius;
    private final Matrix matrix = new Matrix();

    private Drawable drawable;
    /**
     * False until place has run for the current drawable; setDrawable and refresh clear it, and
     * touches are refused while it is false.
     */
    private boolean placed;
    private boolean controlsShown = true;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float angle;

    private int mode = NONE;
    private float lastX;
    private float lastY;
    /**
     * Scale, angle, finger distance and finger direction captured when a turn starts; each move is
     * measured against these, not against the previous move.
     */
    private float startScale;
    private float startAngle;
    private float startDistance;
    private float startTouchAngle;

    public SingleFingerView(Context context) {
        this(context, null);
    }

    public SingleFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleFingerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        int color = ContextCompat.getColor(context, R.color.sticker_control);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(color);
        handlePaint.setColor(color);
    }

    /** The picture of the sticker; it is placed afresh in the middle at the next draw. */
    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        placed = false;
        invalidate();
    }

    /** Puts the sticker back in the middle, upright, at its starting size, and draws it again. */
    public void refresh() {
        placed = false;
        invalidate();
    }

    public void showControls() {
        controlsShown = true;
        invalidate();
    }

    public void hideControls() {
        controlsShown = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // place needs the view's size, so nothing is drawn or placed before layout.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!placed) {
            place();
        }
        int width = drawableWidth();
        int height = drawableHeight();
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(angle);
        canvas.scale(scale, scale);
        // Bounds are centred on the origin; width - width / 2 keeps odd sizes whole, e.g. width 5
        // gives -2 to 3.
        drawable.setBounds(-width / 2, -height / 2, width - width / 2, height - height / 2);
        drawable.draw(canvas);
        canvas.restore();
        if (controlsShown) {
            float[] corners = corners();
            for (int i = 0; i < 4; i++) {
                int next = (i + 1) % 4;
                canvas.drawLine(corners[2 * i], corners[2 * i + 1], corners[2 * next], corners[2 * next + 1], framePaint);
            }
            canvas.drawCircle(corners[4], corners[5], handleRadius, handlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false from ACTION_DOWN means no later events of this gesture arrive
                // here, so the views below receive it.
                if (drawable == null || !placed) {
                    return false;
                }
                float[] corners = corners();
                // The handle is tested before the sticker body, so a touch on the handle turns
                // even where it overlaps the picture; a hidden handle cannot be grabbed.
                if (controlsShown && Math.hypot(x - corners[4], y - corners[5]) <= 2 * handleRadius) {
                    mode = TURN;
                    startScale = scale;
                    startAngle = angle;
                    startDistance = (float) Math.hypot(x - centerX, y - centerY);
                    startTouchAngle = angleTo(x, y);
                } else if (isOnSticker(x, y)) {
                    mode = MOVE;
                    showControls();
                } else {
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // Moves by the finger's change since the last event, so the sticker keeps its
                    // offset from the finger instead of jumping to it.
                    centerX += x - lastX;
                    centerY += y - lastY;
                } else if (mode == TURN && startDistance > 0) {
                    // Floor on scale so the longer side stays at least 2 * handleRadius pixels,
                    // e.g. handleRadius 24 and a 400 px drawable give 0.12.
                    float smallest = 2 * handleRadius / Math.max(drawableWidth(), drawableHeight());
                    // Example: startScale 0.8, with the finger 100 px from the centre at touch
                    // down and 150 px now, gives 0.8 * 150 / 100 = 1.2; startDistance is zero only
                    // for a turn begun exactly at the centre.
                    scale = Math.max(smallest, startScale * (float) Math.hypot(x - centerX, y - centerY) / startDistance);
                    // Adds the finger's change of direction around the centre since touch down.
                    angle = startAngle + angleTo(x, y) - startTouchAngle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return mode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean handled = mode != NONE;
                mode = NONE;
                return handled;
            default:
                return mode != NONE;
        }
    }

    private void place() {
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        angle = 0;
        // Fits the longer side to half the view's shorter side, e.g. a 1080 x 1920 view and a 400
        // x 200 drawable give 0.5 * 1080 / 400 = 1.35, a 540 px longer side.
        scale = START_SIZE * Math.min(getWidth(), getHeight()) / Math.max(drawableWidth(), drawableHeight());
        placed = true;
    }

    private int drawableWidth() {
        // At least 1, because getIntrinsicWidth returns -1 for drawables without a size, and both
        // place and the turn floor divide by this.
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    private int drawableHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }

    /** The sticker's transform: drawable coordinates about its centre to view coordinates. */
    private Matrix stickerMatrix() {
        matrix.setScale(scale, scale);
        matrix.postRotate(angle);
        matrix.postTranslate(centerX, centerY);
        return matrix;
    }

    /** The sticker's corners in the view, clockwise from the upper left: x0, y0, .. x3, y3. */
    private float[] corners() {
        float halfWidth = drawableWidth() / 2f;
        float halfHeight = drawableHeight() / 2f;
        float[] points = {-halfWidth, -halfHeight, halfWidth, -halfHeight, halfWidth, halfHeight, -halfWidth, halfHeight};
        stickerMatrix().mapPoints(points);
        return points;
    }

    private boolean isOnSticker(float x, float y) {
        // Maps the touch back into the drawable's own unrotated, unscaled frame, so a plain
        // half-size box test works at any angle; a matrix that cannot be inverted counts as a
        // miss.
        Matrix inverse = new Matrix();
        if (!stickerMatrix().invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return Math.abs(point[0]) <= drawableWidth() / 2f && Math.abs(point[1]) <= drawableHeight() / 2f;
    }

    /** The direction from the sticker's centre to (x, y), in degrees. */
    private float angleTo(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }
}
