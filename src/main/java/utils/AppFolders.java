/*
 * Holds one folder: the public Pictures directory plus the video folder name from OutputPaths. It
 * stays null until init() runs, and init does not create it on disk.
 */
package utils;

import android.os.Environment;

import java.io.File;

/**
 * Public folders the app writes into. {@code Pex_GlobalClass.initialize()} sets them.
 */
public class AppFolders {

    /** Where the image editor saves the edited pictures: Pictures/AnimationEffect_VideoMaker. */
    public static File saveFolder;

    public static void init() {
        saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                OutputPaths.VIDEO_FOLDER);
    }
}
