/*
 * Set on Config while RenderTask runs the render without music. It forwards each ffmpeg statistics
 * update, with the task's duration, to RenderTask.reportProgress.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class RenderStatsCallback implements StatisticsCallback {
    public final RenderTask task;

    public RenderStatsCallback(RenderTask renderTask) {
        this.task = renderTask;
    }

    @Override
    public final void apply(Statistics statistics) {
        this.task.reportProgress(this.task.duration, statistics);
    }
}
