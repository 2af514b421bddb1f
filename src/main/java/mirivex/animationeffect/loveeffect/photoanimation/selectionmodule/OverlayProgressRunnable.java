/*
 * Moves one render percentage onto the UI thread, where OverlayRenderTask.updateProgress shows it,
 * for example as Rendering Video (40%)...
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

public class OverlayProgressRunnable implements Runnable {
    public final OverlayRenderTask task;
    public final int percentage;

    public OverlayProgressRunnable(OverlayRenderTask renderTask, int percentage) {
        this.task = renderTask;
        this.percentage = percentage;
    }

    @Override
    public final void run() {
        this.task.updateProgress(this.percentage);
    }
}
