package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;

/**
 * Re-encodes the picked video into the square temp file on a worker thread. Only success builds
 * the editor.
 */
public class FixVideoTask implements Runnable {
    public final Pex_VideoPreviewActivy activity;
    public final String[] command;
    public final long duration;

    public FixVideoTask(Pex_VideoPreviewActivy activity, long duration, String[] command) {
        this.activity = activity;
        this.duration = duration;
        this.command = command;
    }

    public void updateProgress(int percentage) {
        StringBuilder sb = new StringBuilder();
        sb.append("Video Fixing ( ");
        sb.append(percentage);
        sb.append("% )....");
        this.activity.fixingProgressText.setText(sb.toString());
    }

    public void reportProgress(long duration, Statistics statistics) {
        // For example, 5000 ms of a 20000 duration gives 25. Values over 100 are ignored, as is
        // every value when the duration is unknown (0).
        final int progress = (int) ((statistics.getTime() * 100) / Math.max(duration, 1));
        if (progress <= 100) {
            this.activity.runOnUiThread(new FixProgressRunnable(this, progress));
        }
    }

    @Override
    public void run() {
        // Cleared once ffmpeg returns, so the static Config does not keep this task and its screen.
        Config.enableStatisticsCallback(new FixStatsCallback(this));
        FFmpeg.execute(this.command);
        Config.enableStatisticsCallback(null);
        int rc = Config.getLastReturnCode();
        if (rc == Config.RETURN_CODE_SUCCESS) {
            // The dialog is closed before the editor is built on the UI thread.
            this.activity.fixingDialog.dismiss();
            this.activity.runOnUiThread(new FixDoneRunnable(this));
        } else if (rc == Config.RETURN_CODE_CANCEL) {
            this.activity.fixingDialog.dismiss();
        } else {
            this.activity.fixingDialog.dismiss();
        }
    }
}
