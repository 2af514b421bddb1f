/*
 * Runs an already split ffmpeg command on whatever thread calls run, which runFfmpegCommand makes
 * a new thread. Only success continues the save flow, and cancel or failure just log.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

public class FfmpegCommandTask implements Runnable {
    public final Pex_VideoPreviewActivy activity;
    public final String[] command;
    public final String outputPath;

    public FfmpegCommandTask(Pex_VideoPreviewActivy activity, String[] command, String outputPath) {
        this.activity = activity;
        this.command = command;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        FFmpeg.execute(this.command);
        int rc = Config.getLastReturnCode();
        if (rc == Config.RETURN_CODE_SUCCESS) {
            // This is posted to the UI thread because FfmpegSuccessRunnable calls
            // encodeStickerVideo, which shows a dialog and draws views.
            this.activity.runOnUiThread(new FfmpegSuccessRunnable(this));
        } else if (rc == Config.RETURN_CODE_CANCEL) {
            Log.i("mobile-ffmpeg", "Command execution cancelled by user.");
        } else {
            Log.i("mobile-ffmpeg", String.format("Command execution failed with rc=%d and the output below.", Integer.valueOf(rc)));
        }
    }
}
