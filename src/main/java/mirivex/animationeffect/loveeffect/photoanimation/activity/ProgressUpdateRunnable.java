/*
 * Carries one progress percentage from the thread reporting FFmpeg statistics to the UI thread;
 * run hands it to FfmpegRenderRunnable.showProgress, which rewrites the save dialog's status text.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

public class ProgressUpdateRunnable implements Runnable {
    public final FfmpegRenderRunnable runnable;
    public final Pex_SelectEffect_Activy selectActivity;
    public final int progress;

    public ProgressUpdateRunnable(FfmpegRenderRunnable runnable, Pex_SelectEffect_Activy selectActivity, int progress) {
        this.runnable = runnable;
        this.selectActivity = selectActivity;
        this.progress = progress;
    }

    @Override
    public final void run() {
        runnable.showProgress(selectActivity, progress);
    }
}
