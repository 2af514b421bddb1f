/*
 * Ties one theme position to a tap and reaches into the preview activity's shared
 * playbackController, playSeekBar and handler.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.view.View;

/**
 * Pauses and rewinds the bar at once, then posts ThemeSwitchTask 1 s later with the tapped
 * position.
 */
public class ThemeItemClickListener implements View.OnClickListener {
    public final Pex_Preview_Activy activity;
    public final int position;

    public ThemeItemClickListener(Pex_Preview_Activy activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.playbackController.pausePlayback();
        activity.playSeekBar.setProgress(0);
        // Each tap posts its own task, so quick taps each load their theme a second later, in tap
        // order.
        activity.handler.postDelayed(new ThemeSwitchTask(this), 1000L);
    }
}
