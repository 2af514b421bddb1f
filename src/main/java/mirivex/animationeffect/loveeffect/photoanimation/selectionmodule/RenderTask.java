package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import android.content.Intent;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;

import java.io.File;

import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_VideoView_Activy;

import utils.StoragePaths;

/**
 * Runs the no-audio render on a worker thread and opens the result viewer on success.
 */
public class RenderTask implements Runnable {
    public final Pex_VideoPreviewActivy activity;
    public final StringBuilder command;
    public final long duration;
    public final String outputPath;

    public RenderTask(Pex_VideoPreviewActivy activity, long duration, StringBuilder command, String outputPath) {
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
        // getTime is in milliseconds of output written, so 15000 of a 60000 duration gives 25.
        // Values over 100 are dropped. An unknown duration (0) counts as 1 ms, so nothing past 0%
        // is shown.
        final int progress = (int) ((statistics.getTime() * 100) / Math.max(duration, 1));
        if (progress <= 100) {
            this.activity.runOnUiThread(new RenderProgressRunnable(this, progress));
        }
    }

    @Override
    public void run() {
        // Set on the static Config, so it replaces the callback of any earlier task. Cleared once
        // ffmpeg returns, so Config does not keep this task and its screen.
        Config.enableStatisticsCallback(new RenderStatsCallback(this));
        FFmpeg.execute(this.command.toString());
        Config.enableStatisticsCallback(null);
        int returnCode = Config.getLastReturnCode();
        if (returnCode == Config.RETURN_CODE_SUCCESS) {
            // Success empties .lastvideos.
            File delFile = new File(StoragePaths.baseDir, ".lastvideos");
            if (delFile.exists()) {
                for (File f : delFile.listFiles()) {
                    f.delete();
                }
            }
            // The viewer reads the "filepath" extra.
            Intent in = new Intent(this.activity, Pex_VideoView_Activy.class);
            in.putExtra("filepath", this.outputPath);
            this.activity.startActivity(in);
            this.activity.saveProgressDialog.dismiss();
        } else if (returnCode == Config.RETURN_CODE_CANCEL) {
            this.activity.saveProgressDialog.dismiss();
        } else {
            this.activity.saveProgressDialog.dismiss();
        }
    }
}
