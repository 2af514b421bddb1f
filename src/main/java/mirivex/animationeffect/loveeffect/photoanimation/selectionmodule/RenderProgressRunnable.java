/*
 * Carries one percentage to the UI thread for RenderTask.updateProgress, since saveProgressText is
 * a view while ffmpeg reports from another thread.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

public class RenderProgressRunnable implements Runnable {
    public final RenderTask task;
    public final int percentage;

    public RenderProgressRunnable(RenderTask renderTask, int percentage) {
        this.task = renderTask;
        this.percentage = percentage;
    }

    @Override
    public final void run() {
        this.task.updateProgress(this.percentage);
    }
}
