/*
 * Runs the overlay render command on the thread that calls run. Progress goes through
 * OverlayStatsCallback, reportProgress and OverlayProgressRunnable into saveProgressText on the UI
 * thread. On success it empties .lastvideos and posts OverlayDoneRunnable, which opens the viewer
 * on outputPath; otherwise it only dismisses saveProgressDialog.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;

import java.io.File;

import utils.StoragePaths;

public class OverlayRenderTask implements Runnable {
    public final Pex_VideoPreviewActivy activity;
    /**
     * Passed as one string to FFmpeg.execute, which splits it into arguments.
     */
    public final StringBuilder command;
    public final long duration;
    /**
     * The final rendered file, which OverlayDoneRunnable hands to the viewer.
     */
    public final String outputPath;

    public OverlayRenderTask(Pex_VideoPreviewActivy activity, long duration, StringBuilder command, String outputPath) {
        this.activity = activity;
        this.duration = duration;
        this.command = command;
        this.outputPath = outputPath;
    }

    public void updateProgress(int percentage) {
        StringBuilder sb = new StringBuilder();
        sb.append("Rendering Video (");
        sb.append(percentage);
        sb.append("%)...");
        this.activity.saveProgressText.setText(sb.toString());
    }

    public void reportProgress(long duration, Statistics statistics) {
        // Same math as the other tasks: 30000 ms of a 60000 duration gives 50. Values over 100 are
        // ignored, as is every value when the duration is unknown (0).
        final int progress = (int) ((statistics.getTime() * 100) / Math.max(duration, 1));
        if (progress <= 100) {
            this.activity.runOnUiThread(new OverlayProgressRunnable(this, progress));
        }
    }

    @Override
    public void run() {
        // Replaces whatever callback Config held before, and is cleared once ffmpeg returns.
        Config.enableStatisticsCallback(new OverlayStatsCallback(this));
        FFmpeg.execute(this.command.toString());
        Config.enableStatisticsCallback(null);
        int returnCode = Config.getLastReturnCode();
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            // After success the .lastvideos work files are deleted before the viewer opens,
            // including the video with mixed audio that this render read.
            File delFile = new File(StoragePaths.baseDir, ".lastvideos");
            if (delFile.exists()) {
                for (File f : delFile.listFiles()) {
                    f.delete();
                }
            }
            this.activity.runOnUiThread(new OverlayDoneRunnable(this));
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
            // A cancel or a failure only closes the dialog, and the work files in .lastvideos are
            // kept.
            this.activity.saveProgressDialog.dismiss();
        } else {
            this.activity.saveProgressDialog.dismiss();
        }
    }
}
