/*
 * Names one output format, MP3, whose extension is mp3.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

import java.util.Locale;

/**
 * The formats tools.AudioConverter can write; the file extension is the lower-case name.
 */
public enum AudioFormat {
    MP3;

    public String getFormat() {
        // Locale.ENGLISH keeps the lower-casing free of the device locale.
        return name().toLowerCase(Locale.ENGLISH);
    }
}
