/*
 * Receives ffmpeg statistics during the square-video pass and passes them, with the task's
 * duration, to FixVideoTask.reportProgress, which turns them into a percentage and posts it.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;

public class FixStatsCallback implements StatisticsCallback {
    public final FixVideoTask task;

    public FixStatsCallback(FixVideoTask fixTask) {
        this.task = fixTask;
    }

    @Override
    public final void apply(Statistics statistics) {
        this.task.reportProgress(this.task.duration, statistics);
    }
}
