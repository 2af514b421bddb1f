/*
 * Adapts the library's statistics callback to FfmpegRenderRunnable: each update FFmpeg reports
 * goes, with the runnable's own activity, to onStatistics, which computes and posts the progress.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class RenderStatisticsCallback implements StatisticsCallback {
    public final FfmpegRenderRunnable runnable;

    public RenderStatisticsCallback(FfmpegRenderRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void apply(Statistics stats) {
        runnable.onStatistics(runnable.activity, stats);
    }
}
