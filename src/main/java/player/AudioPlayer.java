/*
 * Keeps one process-wide MediaPlayer for previewing tracks and ties it to views registered through
 * chained setters. load releases any earlier player and prepares the new one synchronously. The
 * setters read the loaded player's state at the moment they are called, so they belong after load.
 * A main-looper Handler reposts progressUpdate every 200 ms while playing; pause, stop and
 * completion remove it.
 */
package player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;

import mirivex.animationeffect.loveeffect.photoanimation.pec_music.Pex_Fragment_selectAudio;

/**
 * The audio picker's one player: a MediaPlayer shown through a play and a pause button (only one
 * of them visible), a seek bar and the elapsed and total time. pause() and stop() do nothing
 * while no track is loaded.
 */
public class AudioPlayer {

    /**
     * 200 ms gives five seek-bar and elapsed-time updates per second.
     */
    private static final int UPDATE_MS = 200;
    /**
     * Created on first use and kept for the process; its views stay until a setter replaces them.
     */
    private static AudioPlayer instance;

    private MediaPlayer mediaPlayer;
    private ImageView playButton;
    private ImageView pauseButton;
    private SeekBar seekBar;
    private TextView elapsedTimeView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            // The chain reschedules only while playing, so it also ends by itself once playback
            // stops.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                handler.postDelayed(this, UPDATE_MS);
            }
        }
    };

    public static AudioPlayer getInstance() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    /** Releases the current track and prepares the new one; throws when it cannot be read. */
    public AudioPlayer load(Context context, Uri uri) throws IOException {
        // The old player is released first, so a failing load leaves no track loaded and
        // mediaPlayer null.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            throw e;
        }
        // On completion the final position is shown and the buttons flip back to play.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressUpdate);
                updateProgress();
                showPlaying(false);
            }
        });
        mediaPlayer = player;
        return this;
    }

    public AudioPlayer setPlayButton(ImageView view) {
        playButton = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        // Shows the current state at once, so a newly attached button matches the player.
        showPlaying(isPlaying());
        return this;
    }

    public AudioPlayer setPauseButton(ImageView view) {
        pauseButton = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pause();
            }
        });
        showPlaying(isPlaying());
        return this;
    }

    public AudioPlayer setSeekBar(SeekBar view) {
        seekBar = view;
        // The maximum is in milliseconds, the unit of getCurrentPosition, and is 0 when nothing is
        // loaded.
        view.setMax(mediaPlayer == null ? 0 : mediaPlayer.getDuration());
        view.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek the player. updateProgress's own setProgress arrives with
                // fromUser false, so the two do not feed each other.
                if (fromUser && mediaPlayer != null) {
                    mediaPlayer.seekTo(progress);
                    updateProgress();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        updateProgress();
        return this;
    }

    public AudioPlayer setElapsedTimeView(TextView view) {
        elapsedTimeView = view;
        updateProgress();
        return this;
    }

    public AudioPlayer setDurationView(TextView view) {
        // The total is written once; a later load does not update this view.
        view.setText(Pex_Fragment_selectAudio.formatDuration(mediaPlayer == null ? 0 : mediaPlayer.getDuration()));
        return this;
    }

    public void play() {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
        showPlaying(true);
        // Removing before posting keeps repeated play taps from starting a second update chain.
        handler.removeCallbacks(progressUpdate);
        handler.post(progressUpdate);
    }

    public void pause() {
        // Ignored unless playing, so the buttons do not change.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        handler.removeCallbacks(progressUpdate);
        updateProgress();
        showPlaying(false);
    }

    /** Releases the track; a new one needs load(). */
    public void stop() {
        // Cancels pending updates so none run for a released player.
        handler.removeCallbacks(progressUpdate);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void showPlaying(boolean playing) {
        if (playButton != null) {
            playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    private void updateProgress() {
        if (mediaPlayer == null) {
            return;
        }
        int position = mediaPlayer.getCurrentPosition();
        if (seekBar != null) {
            seekBar.setProgress(position);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setText(Pex_Fragment_selectAudio.formatDuration(position));
        }
    }
}
