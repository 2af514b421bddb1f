/*
 * Renders slideshow transitions as numbered frames. A static table maps frame numbers to eased
 * progress between 0 and 1. Each Transition subclass draws one frame for a given progress into one
 * bitmap that it owns and reuses. A caller sets the pair of pictures, then asks for frames 0 to
 * frameCount - 1 in turn, handling each returned bitmap before asking for the next.
 */
package effects;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;

/**
 * Slideshow timing and the transitions that turn one picture into the next, frame by frame.
 */
public class AppConfig {

    /** Frames rendered per transition; the renderer then holds the last one on screen. */
    public static int frameCount = 30;

    /** How far each frame is through its transition: 0 at the first frame, 1 at the last, eased. */
    private static float[] progress;

    /** Builds the progress table for the current {@link #frameCount}. */
    public static void init() {
        // The table always has at least one entry, so a frameCount of 0 or below still gives a
        // table of one.
        float[] table = new float[Math.max(1, frameCount)];
        for (int i = 0; i < table.length; i++) {
            // With one entry, t is 1, so that single frame shows the finished transition.
            float t = table.length > 1 ? i / (float) (table.length - 1) : 1f;
            // Smoothstep easing, which is slow at both ends. With 30 frames, frame 15 has t =
            // 15/29 ≈ 0.517 and progress ≈ 0.526; frame 0 gives 0 and frame 29 gives 1.
            table[i] = t * t * (3f - 2f * t);
        }
        progress = table;
    }

    private static float progressAt(int frame) {
        float[] table = progress;
        // The table is rebuilt when frameCount has changed since the last build, so callers need
        // not call init after setting it.
        if (table == null || table.length != Math.max(1, frameCount)) {
            init();
            table = progress;
        }
        // Frame numbers outside the table are clamped: a negative number gives the first entry,
        // and a number past the end gives the last.
        return table[Math.max(0, Math.min(frame, table.length - 1))];
    }

    /**
     * One way from a picture to the next. {@link #setImages} readies the frame bitmap for the pair;
     * {@link #getFrame} draws frame {@code frame} of {@link #frameCount} into it and returns it, so
     * each frame is to be used (saved or drawn) before the next is asked for.
     */
    public abstract static class Transition {
        /**
         * Shared by every frame: each getFrame overwrites it, and it is replaced when the size of
         * the next picture changes.
         */
        private Bitmap frameBitmap;

        public void setImages(Bitmap from, Bitmap to) {
            // The frame takes the size of the next picture. The previous picture is drawn at the
            // origin unscaled, so both pictures are expected to share that size.
            int width = to.getWidth();
            int height = to.getHeight();
            if (frameBitmap == null || frameBitmap.isRecycled()
                    || frameBitmap.getWidth() != width || frameBitmap.getHeight() != height) {
                frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
        }

        public Bitmap getFrame(Bitmap from, Bitmap to, int frame) {
            if (frameBitmap == null || frameBitmap.isRecycled()
                    || frameBitmap.getWidth() != to.getWidth() || frameBitmap.getHeight() != to.getHeight()) {
                setImages(from, to);
            }
            Canvas canvas = new Canvas(frameBitmap);
            draw(canvas, from, to, progressAt(frame), frameBitmap.getWidth(), frameBitmap.getHeight());
            return frameBitmap;
        }

        protected abstract void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, int width, int height);
    }

    /** The next picture fades in over the previous one. */
    public static class Fade extends Transition {
        @Override
        protected void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, int width, int height) {
            // Black goes under both layers so nothing of the previous frame shows through
            // transparent parts.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(from, 0, 0, null);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // For example, progress 0.526 gives alpha 134.
            paint.setAlpha(Math.round(progress * 255));
            canvas.drawBitmap(to, 0, 0, paint);
        }
    }

    /** The next picture slides in from the right and pushes the previous one out to the left. */
    public static class Slide extends Transition {
        @Override
        protected void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, int width, int height) {
            // For example, with width 576 and progress 0.5, the previous picture is drawn from x =
            // -288 and the next from x = 288, meeting in the middle.
            float offset = progress * width;
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(from, -offset, 0, null);
            canvas.drawBitmap(to, width - offset, 0, null);
        }
    }

    /**
     * A mask for the "SPD" themes: the next picture inside a circle that grows from the centre
     * until it covers the frame, transparent around it. The renderer cuts this shape out of the
     * previous picture and lays the rest over the next one.
     */
    public static class CircleMask extends Transition {
        @Override
        protected void draw(Canvas canvas, Bitmap from, Bitmap to, float progress, int width, int height) {
            // Cleared to full transparency so each frame starts from an empty mask.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The circle grows to half the diagonal, so at progress 1 it reaches the corners; for
            // a 576 × 576 frame that is about 407 px.
            float radius = progress * (float) Math.hypot(width / 2f, height / 2f);
            // Frame 0 has progress 0 and stays fully transparent.
            if (radius <= 0f) {
                return;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The shader samples the next picture at its own coordinates, so the circle shows the
            // part of the picture under it, not a shrunken copy.
            paint.setShader(new BitmapShader(to, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawCircle(width / 2f, height / 2f, radius, paint);
        }
    }
}
