/*
 * Carries one percentage from the ffmpeg statistics thread to the UI thread, where
 * FixVideoTask.updateProgress shows it in the progress dialog.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

public class FixProgressRunnable implements Runnable {
    public final FixVideoTask task;
    public final int percentage;

    public FixProgressRunnable(FixVideoTask fixTask, int percentage) {
        this.task = fixTask;
        this.percentage = percentage;
    }

    @Override
    public final void run() {
        this.task.updateProgress(this.percentage);
    }
}
