package utils;

import android.content.Context;

import java.io.File;

/**
 * The app's working folders. {@link #init(Context)} sets them when the application starts.
 */
public class StoragePaths {

    /** The one temp root: picked images, frames, bitmap_temp.png, audio.mp3, .lastvideos. */
    public static File baseDir;
    /** The text lists that ffmpeg's concat reads (video.txt, audio.txt). */
    public static File textDir;
    /** The app's music: cut and converted tracks. */
    public static File musicDir;

    public static void init(Context context) {
        File files = context.getFilesDir();
        baseDir = new File(files, "temp");
        textDir = new File(baseDir, "text");
        musicDir = new File(files, "music");
        baseDir.mkdirs();
        textDir.mkdirs();
        musicDir.mkdirs();
    }
}
