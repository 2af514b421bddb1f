/*
 * Holds one music track's fields, which are read and written directly.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

public class OnlineMusic {
    public String duration;
    public int trackId;
    public String assets;
    public String title;
    public int assets_size;
}
