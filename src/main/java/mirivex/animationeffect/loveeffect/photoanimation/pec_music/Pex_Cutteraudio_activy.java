/*
 * Decodes the track's waveform on a background thread into a file under StoragePaths.baseDir, then
 * sets the selection to the whole track and enables Done. Marker drags and key presses go through
 * moveMarker, which turns a pixel into a time that onStartMarkerChanged or onEndMarkerChanged
 * clamps; showSelection then updates the waveform, the time labels and the marker positions. cut
 * runs FFmpeg on another thread and hands the outcome to onCutDone on the main thread, which
 * stores the new MusicData globally.
 */
package mirivex.animationeffect.loveeffect.photoanimation.pec_music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.util.Locale;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;
import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.model.MusicData;

import utils.StoragePaths;

/**
 * Shows the track of extra "pos" (named by extra "name") as a waveform with a start and an end
 * marker. Done cuts that part with ffmpeg into the app's music folder, makes it the app's music
 * and returns RESULT_OK with result=true.
 */
public class Pex_Cutteraudio_activy extends AppCompatActivity implements WaveformView.WaveformListener,
        MarkerViewCutter.MarkerListener {

    /** The shortest part that can be chosen, in seconds. */
    public static final float MIN_LENGTH = 1f;

    public WaveformView waveformView;
    public MarkerViewCutter startMarker, endMarker;
    public TextView startText, endText;
    public Button doneButton;
    public ProgressBar progressBar;
    public String path, name;
    /** The chosen part, in seconds. */
    public float startTime, endTime;
    /**
     * The finger's x and the marker's waveform pixel at touch down; a drag moves the marker by the
     * finger's offset from there, so it does not jump to the finger.
     */
    public float touchStartX, touchStartPixel;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.pex_activy_cutter_audio);
        path = getIntent().getStringExtra("pos");
        name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        waveformView = (WaveformView) findViewById(R.id.waveform);
        waveformView.setListener(this);
        startMarker = (MarkerViewCutter) findViewById(R.id.marker_start);
        startMarker.setMarkerId(0);
        startMarker.setListener(this);
        endMarker = (MarkerViewCutter) findViewById(R.id.marker_end);
        endMarker.setMarkerId(1);
        endMarker.setListener(this);
        startText = (TextView) findViewById(R.id.tv_start_time);
        endText = (TextView) findViewById(R.id.tv_end_time);
        progressBar = (ProgressBar) findViewById(R.id.progress_cut);
        doneButton = (Button) findViewById(R.id.btn_done);
        // Stays disabled until the waveform has decoded, so cut never runs without a set endTime.
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cut();
            }
        });
        findViewById(R.id.imageBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // placeMarkers reads the markers' widths, which are zero before layout, so the markers are
        // placed again each time the waveform is laid out.
        waveformView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                placeMarkers();
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // decode runs off the main thread; its outcome is posted back with runOnUiThread,
                // since onWaveformLoaded touches views.
                final boolean decoded = waveformView.decode(path, new File(StoragePaths.baseDir, "waveform.pcm"));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onWaveformLoaded(decoded);
                    }
                });
            }
        }).start();
    }

    public void onWaveformLoaded(boolean decoded) {
        progressBar.setVisibility(View.GONE);
        // An unreadable track closes the screen with a message and no result set.
        if (!decoded) {
            Toast.makeText(this, R.string.audio_cannot_read, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        startTime = 0;
        endTime = waveformView.getDuration();
        showSelection();
        doneButton.setEnabled(true);
    }

    public void showSelection() {
        waveformView.setSelection(startTime, endTime);
        // Seconds are truncated to whole milliseconds for formatDuration, e.g. 12.3456 s becomes
        // 12345.
        startText.setText(Pex_Fragment_selectAudio.formatDuration((int) (startTime * 1000)));
        endText.setText(Pex_Fragment_selectAudio.formatDuration((int) (endTime * 1000)));
        placeMarkers();
    }

    public void placeMarkers() {
        // Subtracting half the marker's width centres it on the pixel of its time.
        startMarker.setTranslationX(waveformView.timeToPixel(startTime) - startMarker.getWidth() / 2f);
        endMarker.setTranslationX(waveformView.timeToPixel(endTime) - endMarker.getWidth() / 2f);
    }

    /** Cuts the chosen part into the music folder off the main thread. */
    public void cut() {
        doneButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // The selection is copied into finals that the worker thread reads, so marker moves made
        // later do not change this cut.
        final float start = startTime;
        final float length = endTime - startTime;
        // Drops only the last extension, e.g. song.v2.mp3 becomes song.v2_cut.mp3; a name without
        // a dot is used whole.
        String base = name.contains(".") ? name.substring(0, name.lastIndexOf(".")) : name;
        final File out = new File(StoragePaths.musicDir, base + "_cut.mp3");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // -y overwrites an earlier cut of the same name, -ss before -i seeks the input to
                // start, -t keeps length seconds, -vn drops any video stream, and the audio is
                // encoded to MP3 at 128 kbit/s.
                final int code = FFmpeg.execute(new String[]{"-y", "-ss", seconds(start), "-i", path,
                        "-t", seconds(length), "-vn", "-acodec", "libmp3lame", "-b:a", "128k", out.getPath()});
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onCutDone(code == Config.RETURN_CODE_SUCCESS, out, length);
                    }
                });
            }
        }).start();
    }

    public void onCutDone(boolean cut, File out, float length) {
        progressBar.setVisibility(View.GONE);
        // On failure Done is enabled again, so another cut can be tried with the same or a new
        // selection.
        if (!cut) {
            Toast.makeText(this, R.string.audio_cut_failed, Toast.LENGTH_SHORT).show();
            doneButton.setEnabled(true);
            return;
        }
        MusicData musicData = new MusicData();
        musicData.track_data = out.getPath();
        // Seconds to milliseconds, as MusicData keeps the duration.
        musicData.track_duration = length * 1000;
        musicData.track_Title = name;
        Pex_GlobalClass.getInstance().setMusicData(musicData);
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private static String seconds(float value) {
        // Locale.US always writes a dot as the decimal separator, as FFmpeg's time arguments need;
        // e.g. 1.5 gives 1.500.
        return String.format(Locale.US, "%.3f", value);
    }

    @Override
    public void onStartMarkerChanged(float time) {
        // Clamps start to 0 .. endTime - MIN_LENGTH, e.g. endTime 10 and a drag to 9.5 give 9; if
        // endTime is under MIN_LENGTH the outer max wins, giving 0.
        startTime = Math.max(0, Math.min(time, endTime - MIN_LENGTH));
        showSelection();
    }

    @Override
    public void onEndMarkerChanged(float time) {
        // Clamps end to startTime + MIN_LENGTH .. duration, e.g. start 5 and a drag to 5.5 give 6;
        // the duration cap is applied last, so it wins on a short track.
        endTime = Math.min(waveformView.getDuration(), Math.max(time, startTime + MIN_LENGTH));
        showSelection();
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onZoomChanged(float level) {
    }

    @Override
    public void onWaveformTouchEnd() {
    }

    /** Moves the marker to the time at this waveform pixel. */
    public void moveMarker(MarkerViewCutter marker, float pixel) {
        float time = waveformView.pixelToTime(pixel);
        if (marker == startMarker) {
            onStartMarkerChanged(time);
        } else {
            onEndMarkerChanged(time);
        }
    }

    public float markerPixel(MarkerViewCutter marker) {
        return waveformView.timeToPixel(marker == startMarker ? startTime : endTime);
    }

    @Override
    public void onTouchDown(MarkerViewCutter marker, float x) {
        touchStartX = x;
        touchStartPixel = markerPixel(marker);
    }

    @Override
    public void onTouchMove(MarkerViewCutter marker, float x) {
        moveMarker(marker, touchStartPixel + x - touchStartX);
    }

    @Override
    public void onTouchUp(MarkerViewCutter marker) {
    }

    @Override
    public void onLeftKey(MarkerViewCutter marker, int step) {
        // Key presses move the marker by step pixels from where it is now, not from a touch start.
        moveMarker(marker, markerPixel(marker) - step);
    }

    @Override
    public void onRightKey(MarkerViewCutter marker, int step) {
        moveMarker(marker, markerPixel(marker) + step);
    }

    @Override
    public void onCenterKey(MarkerViewCutter marker) {
    }

    @Override
    public void onKeyReleased() {
    }

    @Override
    public void onFocusGained(MarkerViewCutter marker) {
    }

    @Override
    public void onFrameDrawn() {
    }
}
