/*
 * Runs the final FFmpeg render on a worker thread and reports back to the effect editor. Before
 * executing, it sets a RenderStatisticsCallback, which turns each statistics update into a
 * percentage and posts a ProgressUpdateRunnable to the UI thread to rewrite the dialog text. On
 * success it marks the video saved and ready, empties .lastvideos and posts OpenVideoRunnable. On
 * cancel or failure it closes the save dialog without opening the viewer.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;

import java.io.File;

import utils.StoragePaths;

public class FfmpegRenderRunnable implements Runnable {
    public final Pex_SelectEffect_Activy activity;
    public final String command;
    public final String outputPath;

    public FfmpegRenderRunnable(Pex_SelectEffect_Activy selectEffectActivity, String command, String outputPath) {
        this.activity = selectEffectActivity;
        this.command = command;
        this.outputPath = outputPath;
    }

    public void onStatistics(final Pex_SelectEffect_Activy selectActivity, Statistics stats) {

        Log.e("asdsdjhsjdshd", " ==== " + String.valueOf(stats.getTime()));

        final int totalVideoLength = 10 * 1000;

        // stats.getTime() is milliseconds of output rendered, so 4500 ms gives 4500 * 100 / 10000
        // = 45. Values past 100, once output runs beyond 10 seconds, are dropped rather than
        // shown.
        int percentComplete = stats.getTime() * 100 / totalVideoLength;
        if (percentComplete <= 100) {
            activity.runOnUiThread(new ProgressUpdateRunnable(this, selectActivity, percentComplete));
        }
    }

    public void showProgress(Pex_SelectEffect_Activy selectActivity, int progress) {
        activity.renderStatus.setText("Rendering Video (" + progress + "% )...");
    }

    @Override
    public void run() {
        // The statistics callback is library-wide, so it is set before execute for this run's
        // updates to reach this instance.
        Config.enableStatisticsCallback(new RenderStatisticsCallback(this));
        FFmpeg.execute(command);

        int rc = Config.getLastReturnCode();
        if (rc == Config.RETURN_CODE_SUCCESS) {
            Log.i("in_joinAudio@", "Command execution completed successfully.");

        } else if (rc == Config.RETURN_CODE_CANCEL) {
            Log.i("in_joinAudio@", "Command execution cancelled by user.");
        } else {
            Log.i("in_joinAudio@", "Command execution failed with rc and the output below.");
        }

        if (rc == Config.RETURN_CODE_SUCCESS) {
            activity.videoSaved = true;
            activity.videoReady = true;

            // Files from earlier saves in .lastvideos are removed before the viewer opens.
            File destinationDirectory = new File(StoragePaths.baseDir, ".lastvideos");
            if (destinationDirectory.exists()) {
                for (File file : destinationDirectory.listFiles()) {
                    file.delete();
                }
            }

            activity.runOnUiThread(new OpenVideoRunnable(this));
        } else if (rc == Config.RETURN_CODE_CANCEL) {
            activity.saveDialog.dismiss();
        } else {
            activity.saveDialog.dismiss();
        }
    }
}
