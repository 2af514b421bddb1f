/*
 * Converts an audio file with ffmpeg through a builder that collects the file, target format and
 * callback. convert copies them into final locals, runs ffmpeg on a new thread and posts the
 * result to a Handler on the context's main looper, so later builder changes do not affect a run
 * already started. The file and format must be set before convert, because a null one throws at
 * once on the calling thread; a null callback fails later on the main thread.
 */
package tools;

import android.content.Context;
import android.os.Handler;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;

import mirivex.animationeffect.loveeffect.photoanimation.model.AudioFormat;
import mirivex.animationeffect.loveeffect.photoanimation.model.IConvertCallback;

/**
 * Converts an audio file to another format with ffmpeg ({@code -y -i <in> <out>}), writing the
 * result beside it under the same name with the format's extension. The work runs on its own
 * thread; the callback is called on the main thread.
 */
public class AudioConverter {

    private final Context context;
    private File audioFile;
    private AudioFormat format;
    private IConvertCallback callback;

    private AudioConverter(Context context) {
        this.context = context;
    }

    public static AudioConverter with(Context context) {
        return new AudioConverter(context);
    }

    public AudioConverter setFile(File audioFile) {
        this.audioFile = audioFile;
        return this;
    }

    public AudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        final File source = this.audioFile;
        final File converted = convertedFile(source, this.format);
        final IConvertCallback callback = this.callback;
        final Handler mainHandler = new Handler(this.context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // ffmpeg picks the output format from the file extension, and -y overwrites an
                // existing output.
                final int returnCode = FFmpeg.execute(new String[]{"-y", "-i", source.getPath(), converted.getPath()});
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only ffmpeg's success code counts as success; any other code goes into
                        // the failure message.
                        if (returnCode == Config.RETURN_CODE_SUCCESS) {
                            callback.onSuccess(converted);
                        } else {
                            callback.onFailure(new IOException("ffmpeg could not convert " + source.getPath() + " (exit code " + returnCode + ")"));
                        }
                    }
                });
            }
        }).start();
    }

    /** "track.ogg" becomes "track.mp3" in the same folder. */
    private static File convertedFile(File source, AudioFormat format) {
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading-dot name whole: for a format whose getFormat() is "mp3", ".ogg"
        // becomes ".ogg.mp3" and "a.b.ogg" becomes "a.b.mp3".
        String base = dot > 0 ? name.substring(0, dot) : name;
        return new File(source.getParentFile(), base + "." + format.getFormat());
    }
}
