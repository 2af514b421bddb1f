/*
 * A focusable image view that paints one of two marker bitmaps and passes key, touch and focus
 * events to a MarkerListener, which does the actual moving. The id set with setMarkerId decides
 * which bitmap is painted: 0 picks the first, any other value the second. Touch handling calls the
 * listener without a null check, so setListener must be called before the user touches the view.
 * Key, focus and draw events skip the listener when it is null.
 */
package mirivex.animationeffect.loveeffect.photoanimation.pec_music;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.List;
import java.util.Vector;

import mirivex.animationeffect.loveeffect.photoanimation.R;

import util.ThumbMarker;

public class MarkerViewCutter extends AppCompatImageView {
    /**
     * Returned by getId. It stays -1 until setMarkerId is called, so by default the view draws the
     * second marker.
     */
    public int markerId;
    public List<ThumbMarker> markers;
    public MarkerListener listener;
    /**
     * Key-downs since the last key-up, auto-repeats included. It sets the step size.
     */
    public int pressCount;

    public interface MarkerListener {
        public void onKeyReleased();

        public void onLeftKey(MarkerViewCutter marker, int step);

        public void onRightKey(MarkerViewCutter marker, int step);

        public void onCenterKey(MarkerViewCutter marker);

        public void onFocusGained(MarkerViewCutter marker);

        public void onTouchDown(MarkerViewCutter marker, float rawX);

        public void onTouchMove(MarkerViewCutter marker, float rawX);

        public void onTouchUp(MarkerViewCutter marker);

        public void onFrameDrawn();
    }

    /**
     * Decodes a fresh pair of bitmaps for each view. Index 0 gets group1 and index 1 gets group2.
     */
    public static List<ThumbMarker> createMarkers(Resources res) {
        List<ThumbMarker> ret = new Vector<>();

        for (int i = 0; i < 2; i++) {
            ThumbMarker marker = new ThumbMarker();
            marker.setIndex(i);
            if (i == 0) {
                marker.setBitmap(BitmapFactory.decodeResource(res, R.drawable.group1));
            } else {
                marker.setBitmap(BitmapFactory.decodeResource(res, R.drawable.group2));
            }
            ret.add(marker);
        }

        return ret;
    }

    /**
     * Draws at the marker's position plus a third of its width for id 0, or half its width for
     * other ids. The top sits at a quarter of the canvas height. For example, with position 100,
     * width 30 and height 200, id 0 draws at (110, 50) and the others at (115, 50).
     */
    public final void drawMarkers(Canvas canvas) {
        if (!this.markers.isEmpty()) {
            if (getId() == 0) {
                ThumbMarker marker = this.markers.get(0);
                canvas.drawBitmap(marker.getBitmap(), marker.getPosition() + marker.getWidth() / 3, canvas.getHeight() / 2 / 2, null);
            } else {
                ThumbMarker marker = this.markers.get(1);
                canvas.drawBitmap(marker.getBitmap(), marker.getPosition() + marker.getWidth() / 2, canvas.getHeight() / 2 / 2, null);
            }
        }
    }

    public MarkerViewCutter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.markerId = -1;
        // Focusable so that D-pad key events reach onKeyDown.
        setFocusable(true);
        this.markers = createMarkers(getResources());
        this.pressCount = 0;
        this.listener = null;
    }

    @Override
    public int getId() {
        return this.markerId;
    }

    /**
     * super.onDraw is not called, so only the marker is painted. The listener is then told that
     * the frame is done.
     */
    @Override
    public void onDraw(Canvas canvas) {
        drawMarkers(canvas);
        if (this.listener != null) {
            this.listener.onFrameDrawn();
        }
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus && this.listener != null) {
            this.listener.onFocusGained(this);
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * pressCount goes up on every key-down, not only on D-pad keys. The step is sqrt(pressCount/2
     * + 1), using integer division and then truncation: counts 1-5 give 1, 6-15 give 2, and 16-29
     * give 3. Other keys, or any key when no listener is set, go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The step grows while the key is held down
        int stepSize = (int) Math.sqrt((++this.pressCount / 2) + 1);
        if (this.listener != null) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    this.listener.onLeftKey(this, stepSize);
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.listener.onRightKey(this, stepSize);
                    return true;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    this.listener.onCenterKey(this);
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any key-up, whichever key it is, resets the step to its smallest size.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        this.pressCount = 0;
        if (this.listener != null) {
            this.listener.onKeyReleased();
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns true for every event, so this view receives the rest of the gesture. rawX is in
     * screen coordinates, not relative to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            requestFocus();
            this.listener.onTouchDown(this, event.getRawX());
        } else if (action == MotionEvent.ACTION_MOVE) {
            this.listener.onTouchMove(this, event.getRawX());
        } else if (action == MotionEvent.ACTION_UP) {
            this.listener.onTouchUp(this);
        }
        return true;
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    public void setMarkerId(int id) {
        this.markerId = id;
    }
}
