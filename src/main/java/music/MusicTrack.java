/*
 * Lists the slideshow themes, each made of a thumbnail drawable, a raw music resource and an
 * ordered list of transitions. The constructor's varargs fix the order of the transitions and
 * expose them read-only.
 */
package music;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import effects.AppConfig;
import mirivex.animationeffect.loveeffect.photoanimation.R;

/**
 * The slideshow themes: each has a thumbnail, a bundled track and the transitions used in turn
 * between pictures. The name is the theme's key (cache folder, current-theme check); a name
 * containing "SPD" makes the renderer use its transitions as masks.
 */
public enum MusicTrack {
    Shine(R.drawable.thumb_shine, R.raw.music_shine, new AppConfig.Fade(), new AppConfig.Slide()),
    SPD_Circle(R.drawable.thumb_spd_circle, R.raw.music_spd_circle, new AppConfig.CircleMask());

    private final int thumb;
    private final int music;
    private final List<AppConfig.Transition> transitions;

    MusicTrack(int thumb, int music, AppConfig.Transition... transitions) {
        this.thumb = thumb;
        this.music = music;
        // The list is backed by the varargs array and wrapped unmodifiable, so callers cannot
        // change a theme's shared transitions.
        this.transitions = Collections.unmodifiableList(Arrays.asList(transitions));
    }

    public int getThumb() {
        return this.thumb;
    }

    public int getMusic() {
        return this.music;
    }

    public List<AppConfig.Transition> getTransitions() {
        return this.transitions;
    }
}
