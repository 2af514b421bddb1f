/*
 * Decodes one file per tick on a Handler bound to the main looper, sets it on the ImageView, then
 * reposts itself after the frame delay. with makes the factory and createTask builds the task;
 * start and stop switch the running flag that run checks before doing anything.
 */
package mirivex.animationeffect.loveeffect.photoanimation.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Plays a theme's PNG frames into an ImageView, over and over, at a given rate.
 */
public class EffectProcessor {

    private final Context context;

    private EffectProcessor(Context context) {
        this.context = context;
    }

    public static EffectProcessor with(Context context) {
        return new EffectProcessor(context);
    }

    /** A task that shows {@code framePaths} in turn, {@code framesPerSecond} a second. */
    public EffectTask createTask(ImageView imageView, ArrayList<String> framePaths, int framesPerSecond) {
        // The delay is in whole milliseconds, e.g. 25 fps gives 40 ms; the rate must be positive,
        // since a zero rate divides by zero.
        return new EffectTask(new Handler(context.getMainLooper()), imageView, framePaths, 1000L / framesPerSecond);
    }

    /**
     * Shows one frame per tick on the main thread; {@link #stop()} holds the current frame and
     * {@link #start()} goes on from it.
     */
    public static class EffectTask implements Runnable {

        private final Handler handler;
        private final ImageView imageView;
        private final ArrayList<String> framePaths;
        private final long frameDelayMs;
        private int frameIndex;
        private boolean running;

        EffectTask(Handler handler, ImageView imageView, ArrayList<String> framePaths, long frameDelayMs) {
            this.handler = handler;
            this.imageView = imageView;
            this.framePaths = framePaths;
            this.frameDelayMs = frameDelayMs;
        }

        public void start() {
            // The running check keeps a second start from posting a second loop, and the empty
            // check keeps run from taking a modulo by zero.
            if (running || framePaths.isEmpty()) {
                return;
            }
            running = true;
            handler.post(this);
        }

        public void stop() {
            running = false;
            handler.removeCallbacks(this);
        }

        @Override
        public void run() {
            if (!running) {
                return;
            }
            Bitmap frame = BitmapFactory.decodeFile(framePaths.get(frameIndex));
            // A file that fails to decode leaves the last frame shown; the index still advances.
            if (frame != null) {
                imageView.setImageBitmap(frame);
            }
            // Wraps to the first frame, e.g. with 3 frames the order is 0, 1, 2, 0.
            frameIndex = (frameIndex + 1) % framePaths.size();
            handler.postDelayed(this, frameDelayMs);
        }
    }
}
