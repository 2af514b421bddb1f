package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

/**
 * Runs a pre-split ffmpeg command with no statistics callback of its own. Only success continues,
 * to encodeStickerVideo with the mixed file.
 */
public class FfmpegCommandTask implements Runnable {
    public final Pex_VideoPreviewActivy activity;
    public final String[] command;
    public final String outputPath;

    public FfmpegCommandTask(Pex_VideoPreviewActivy activity2, String[] command2, String outputPath2) {
        this.activity = activity2;
        this.command = command2;
        this.outputPath = outputPath2;
    }

    @Override
    public void run() {
        FFmpeg.execute(this.command);
        int rc = Config.getLastReturnCode();
        if (rc == 0) {
            this.activity.runOnUiThread(new FfmpegSuccessRunnable(this));
        } else if (rc == 255) {
            Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
        } else {
            Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", Integer.valueOf(rc)));
        }
    }
}
