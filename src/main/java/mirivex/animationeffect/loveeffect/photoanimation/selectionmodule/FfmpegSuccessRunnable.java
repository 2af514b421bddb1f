/*
 * Hands the task's output path, the video with mixed audio, to encodeStickerVideo on the UI
 * thread.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

public class FfmpegSuccessRunnable implements Runnable {
    public final FfmpegCommandTask task;

    public FfmpegSuccessRunnable(FfmpegCommandTask commandTask) {
        this.task = commandTask;
    }

    @Override
    public void run() {
        this.task.activity.encodeStickerVideo(this.task.outputPath);
    }
}
