/*
 * Runs on the UI thread once the overlay render succeeds. It opens the video viewer with the
 * rendered file as the filepath extra, then dismisses the save progress dialog.
 */
package mirivex.animationeffect.loveeffect.photoanimation.selectionmodule;

import android.content.Intent;
import android.util.Log;

import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_VideoView_Activy;

public class OverlayDoneRunnable implements Runnable {
    public final OverlayRenderTask task;

    public OverlayDoneRunnable(OverlayRenderTask renderTask) {
        this.task = renderTask;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.task.activity, Pex_VideoView_Activy.class);
        intent.putExtra("filepath", this.task.outputPath);
        this.task.activity.startActivity(intent);
        Log.e("onFinish: ", "onFinish");
        this.task.activity.saveProgressDialog.dismiss();
    }
}
