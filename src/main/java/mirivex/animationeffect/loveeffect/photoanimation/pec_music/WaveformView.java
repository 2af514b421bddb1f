/*
 * Decodes a track with ffmpeg into mono 16-bit PCM and reduces it to one peak per 20 ms block. It
 * draws those peaks as bars scaled to the loudest one, and a bar takes the selected colour when
 * its start time falls inside the selection. decode must run first, since it sets peaks, maxPeak
 * and duration; setSelection only stores the times and repaints. The touch handler reports marker
 * times through the listener but never changes startTime or endTime itself, so the owner must call
 * setSelection back for the drawing to follow.
 */
package mirivex.animationeffect.loveeffect.photoanimation.pec_music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import mirivex.animationeffect.loveeffect.photoanimation.R;

/**
 * The cutter's waveform: the loudest sample of every 20 ms of the track, the part between the
 * start and end markers drawn in the stronger colour. Touching it moves the nearer marker to the
 * touched time (in seconds) through the listener.
 */
public class WaveformView extends View {

    /** The track is decoded to mono 16-bit PCM at this rate; one peak per 160 samples (20 ms). */
    public static final int SAMPLE_RATE = 8000;
    public static final int SAMPLES_PER_PEAK = 160;

    /**
     * Marker times arrive in seconds from pixelToTime, so they always lie between 0 and the
     * decoded duration.
     */
    public interface WaveformListener {
        void onStartMarkerChanged(float time);

        void onEndMarkerChanged(float time);

        void onSeekComplete();

        void onZoomChanged(float level);

        void onWaveformTouchEnd();
    }

    private WaveformListener listener;
    /**
     * Stays empty until decode succeeds, and onDraw draws nothing while it is.
     */
    private float[] peaks = new float[0];
    /**
     * The loudest peak of the whole track; bars are scaled against it so that the loudest one
     * fills the view's height. A silent track leaves it 0.
     */
    private float maxPeak;
    private float duration;
    private float startTime;
    private float endTime;
    /**
     * Which marker the current gesture drags; it is chosen on ACTION_DOWN and kept for every
     * ACTION_MOVE until the next touch-down.
     */
    private boolean movingStart;
    private final Paint selectedPaint = new Paint();
    private final Paint otherPaint = new Paint();

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(getResources().getColor(R.color.audio_wave_selected));
        otherPaint.setColor(getResources().getColor(R.color.audio_wave));
    }

    public void setListener(WaveformListener listener) {
        this.listener = listener;
    }

    /**
     * Decodes the track with ffmpeg into pcmFile (deleted afterwards) and keeps its peaks and
     * length. Runs off the main thread. False when ffmpeg cannot read the track or it is empty.
     */
    public boolean decode(String audioPath, File pcmFile) {
        // -vn drops any video stream, -ac 1 and -ar give mono at SAMPLE_RATE, and -f s16le writes
        // raw little-endian signed 16-bit samples; -y lets an existing pcmFile be overwritten.
        int code = FFmpeg.execute(new String[]{"-y", "-i", audioPath, "-vn", "-ac", "1",
                "-ar", String.valueOf(SAMPLE_RATE), "-f", "s16le", pcmFile.getPath()});
        try {
            // Two bytes per sample; a stray odd last byte is ignored.
            long samples = pcmFile.length() / 2;
            if (code != Config.RETURN_CODE_SUCCESS || samples == 0) {
                return false;
            }
            // Ceiling division gives a partial last block its own peak, so 8001 samples make (8001
            // + 159) / 160 = 51 peaks.
            float[] found = new float[(int) ((samples + SAMPLES_PER_PEAK - 1) / SAMPLES_PER_PEAK)];
            float max = 0;
            try (InputStream in = new BufferedInputStream(new FileInputStream(pcmFile))) {
                for (long i = 0; i < samples; i++) {
                    int low = in.read();
                    int high = in.read();
                    // Low byte first (little-endian); the cast to short restores the sign. The
                    // short is widened before abs, so -32768 becomes 32768 and maps to 1.0.
                    float value = Math.abs((short) ((high << 8) | low)) / 32768f;
                    int index = (int) (i / SAMPLES_PER_PEAK);
                    found[index] = Math.max(found[index], value);
                    max = Math.max(max, value);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            // The fields are replaced only after the whole file was read, so a failed decode keeps
            // the previous waveform.
            peaks = found;
            maxPeak = max;
            duration = samples / (float) SAMPLE_RATE;
            // postInvalidate is used because decode runs off the main thread.
            postInvalidate();
            return true;
        } finally {
            // Runs on every return path, including an ffmpeg failure.
            pcmFile.delete();
        }
    }

    /** The track's length in seconds, 0 until decoded. */
    public float getDuration() {
        return duration;
    }

    public void setSelection(float start, float end) {
        startTime = start;
        endTime = end;
        invalidate();
    }

    public float timeToPixel(float time) {
        // Seconds to x: with a width of 1000 px and a 50 s track, 10 s lands at 200 px. The result
        // is 0 before decode.
        return duration == 0 ? 0 : time * getWidth() / duration;
    }

    public float pixelToTime(float x) {
        // x is first clamped into 0..width, so a drag past either edge gives 0 or the full
        // duration.
        return getWidth() == 0 ? 0 : Math.max(0, Math.min(getWidth(), x)) * duration / getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This also guards the division by maxPeak below.
        if (peaks.length == 0 || maxPeak == 0) {
            return;
        }
        float middle = getHeight() / 2f;
        float step = getWidth() / (float) peaks.length;
        for (int i = 0; i < peaks.length; i++) {
            // The time where bar i begins; bar 50 begins at 50 * 160 / 8000 = 1.0 s. A bar is
            // selected when that time lies in [startTime, endTime).
            float time = i * SAMPLES_PER_PEAK / (float) SAMPLE_RATE;
            float half = peaks[i] / maxPeak * middle;
            canvas.drawRect(i * step, middle - half, (i + 1) * step, middle + half,
                    time >= startTime && time < endTime ? selectedPaint : otherPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || duration == 0) {
            return super.onTouchEvent(event);
        }
        float time = pixelToTime(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer marker moves, and a tie goes to the start marker: with start 2, end 8
                // and a touch at 5, both distances are 3, so the start moves.
                movingStart = Math.abs(time - startTime) <= Math.abs(time - endTime);
                // fall through: the touched point is the new marker time
            case MotionEvent.ACTION_MOVE:
                if (movingStart) {
                    listener.onStartMarkerChanged(time);
                } else {
                    listener.onEndMarkerChanged(time);
                }
                return true;
            // Only reports that the gesture ended; no marker time is sent.
            case MotionEvent.ACTION_UP:
                listener.onWaveformTouchEnd();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
