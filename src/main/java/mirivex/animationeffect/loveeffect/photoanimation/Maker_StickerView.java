/*
 * Draws one bitmap through a single Matrix that maps bitmap pixels to view pixels. Placing,
 * dragging, pinching and turning all edit that matrix, and drawing and hit tests read it. place
 * sets the first position once both a bitmap and a view size are known, whichever arrives last. A
 * touch goes from ACTION_DOWN (delete handle first, then the sticker body) into drag mode, and
 * switches to pinch when a second finger lands. The listener hears of deletes and touches;
 * removing or reordering the view is left to it.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bitmap sticker over the picture being edited. The view spans its parent; the sticker starts
 * centred at half the parent's shorter side. One finger drags it, two fingers scale and turn it.
 * In edit mode it has a frame and a delete handle on its top-left corner.
 */
public class Maker_StickerView extends View {

    public interface StickerOperationListener {
        /** The delete handle was tapped. */
        void onDelete();

        /** A sticker not in edit mode was touched. */
        void onEdit(Maker_StickerView sticker);

        /** The sticker was touched. */
        void onTop(Maker_StickerView sticker);
    }

    /**
     * Touch states: NONE between gestures, DRAG for one finger, PINCH for two.
     */
    private static final int NONE = 0, DRAG = 1, PINCH = 2;

    private final Matrix matrix = new Matrix();
    /**
     * The matrix as it was when the pinch began; each move starts again from it, so errors don't
     * build up.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The delete handle's radius in pixels (12 dp), used both for drawing it and for its hit test.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * False until place has run for the current bitmap. A new bitmap resets it so the sticker is
     * centred again.
     */
    private boolean placed;
    private boolean inEdit;
    private StickerOperationListener listener;
    private int mode = NONE;
    /**
     * lastX and lastY track the drag; the other values are taken when a pinch begins.
     */
    private float lastX, lastY, startDistance, startAngle, midX, midY;

    public Maker_StickerView(Context context) {
        super(context);
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        handlePaint.setColor(Color.RED);
    }

    public void setImageResource(int resId) {
        // If decoding yields null, the view draws nothing and ignores touches.
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // placed is cleared first so place recentres the sticker, at once if the view already has
        // a size, otherwise in onSizeChanged.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(StickerOperationListener listener) {
        this.listener = listener;
    }

    /** The sticker's corners on the view: top-left, top-right, bottom-right, bottom-left (x, y). */
    private float[] getCorners() {
        // Corners are in bitmap pixels; mapPoints turns them in place into view pixels, so a
        // turned sticker gives a turned outline.
        float[] corners = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners);
        return corners;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs when the view first gets its size. After that, placed keeps a resize from resetting
        // a sticker that has been moved.
        place();
    }

    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // For example, with a 1080 × 1920 view and a 400 × 200 bitmap, scale = 540 / 400 = 1.35.
        // The bitmap is drawn at 540 × 270 and moved to (270, 825) to centre it.
        float scale = Math.min(getWidth(), getHeight()) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        placed = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        if (inEdit) {
            float[] c = getCorners();
            // Joins pairs of corners; the modulo connects the last corner back to the first.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // The delete handle sits on the mapped top-left corner, so it moves and turns with the
            // sticker.
            canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        }
    }

    private boolean onSticker(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap pixels, so the test is exact even for a turned or scaled
        // sticker.
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = getCorners();
                // The handle is checked before the body, so a tap on it deletes rather than drags,
                // even where it overlaps the sticker.
                if (inEdit && Math.hypot(event.getX() - c[0], event.getY() - c[1]) <= handleRadius) {
                    if (listener != null) {
                        listener.onDelete();
                    }
                    return true;
                }
                if (!onSticker(event.getX(), event.getY())) {
                    // Returning false on ACTION_DOWN gives up the whole gesture, so touches
                    // outside the bitmap reach the views beneath.
                    return false;
                }
                if (listener != null) {
                    // onTop is always called before onEdit.
                    listener.onTop(this);
                    if (!inEdit) {
                        listener.onEdit(this);
                    }
                }
                mode = DRAG;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a pinch; a third finger is accepted but changes
                // nothing.
                if (event.getPointerCount() == 2) {
                    mode = PINCH;
                    startMatrix.set(matrix);
                    startDistance = distance(event);
                    startAngle = angle(event);
                    // The pivot is fixed at the fingers' first midpoint and doesn't follow them.
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (mode == PINCH && event.getPointerCount() >= 2 && startDistance > 0) {
                    matrix.set(startMatrix);
                    // For example, fingers 200 px apart at the start and 300 px apart now give a
                    // scale of 1.5 about the pivot. The rotation is the change in the angle of the
                    // line between the fingers.
                    float scale = distance(event) / startDistance;
                    matrix.postScale(scale, scale, midX, midY);
                    matrix.postRotate(angle(event) - startAngle, midX, midY);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any finger lifting ends the gesture; the finger still down moves nothing until a
                // new ACTION_DOWN.
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        // The angle of the line from finger 0 to finger 1, in degrees; only differences between
        // angles are used.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
