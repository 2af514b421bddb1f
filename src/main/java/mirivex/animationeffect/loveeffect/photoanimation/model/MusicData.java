/*
 * Plain holder filled field by field; the cutter sets all three fields and hands it to
 * Pex_GlobalClass.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

/**
 * The music set for a video: the audio file, its length in ms (0 when unknown) and its title.
 */
public class MusicData {

    public String track_data;
    public float track_duration;
    public String track_Title;

    public String getTrack_data() {
        return track_data;
    }

    public void setTrack_data(String track_data) {
        this.track_data = track_data;
    }
}
