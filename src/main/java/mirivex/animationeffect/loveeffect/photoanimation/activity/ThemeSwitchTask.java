/*
 * Finishes a theme change on the preview activity's handler, reaching the activity and position
 * through the listener that posted it.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

/**
 * Runs 1 s after a theme item tap: it clears themeChangePending, loads that theme's frames and
 * resumes playback.
 */
public class ThemeSwitchTask implements Runnable {
    public final ThemeItemClickListener listener;

    public ThemeSwitchTask(ThemeItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Pex_Preview_Activy activity = listener.activity;
        activity.themeChangePending = false;
        // Frames load before resumePlayback, so playback restarts on the new theme.
        activity.loadThemeFrames(listener.position);
        listener.activity.playbackController.resumePlayback();
    }
}
