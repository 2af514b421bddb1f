/*
 * Runs on the UI thread after a successful render: it clears the music-selected flag, opens
 * Pex_VideoView_Activy with the output path as the "filepath" extra, then closes the save dialog
 * and finishes the editor.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.content.Intent;

public class OpenVideoRunnable implements Runnable {
    public final FfmpegRenderRunnable runnable;

    public OpenVideoRunnable(FfmpegRenderRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.activity.globalClass.musicSelected = false;
        Intent intent = new Intent(runnable.activity, Pex_VideoView_Activy.class);
        intent.putExtra("filepath", runnable.outputPath);
        runnable.activity.startActivity(intent);

        runnable.activity.saveDialog.dismiss();
        runnable.activity.finish();
    }
}
