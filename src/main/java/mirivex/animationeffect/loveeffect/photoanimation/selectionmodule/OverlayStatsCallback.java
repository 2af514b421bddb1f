/*
 * Set on Config while OverlayRenderTask runs. Each ffmpeg statistics update goes with the task's
 * duration to reportProgress, which turns it into a percentage for the save dialog.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class OverlayStatsCallback implements StatisticsCallback {
    public final OverlayRenderTask task;

    public OverlayStatsCallback(OverlayRenderTask renderTask) {
        this.task = renderTask;
    }

    @Override
    public final void apply(Statistics statistics) {
        this.task.reportProgress(this.task.duration, statistics);
    }
}
