/*
 * Keeps three working folders under the app's files directory, together with the operations that
 * empty them. init must run first: every other method resolves against baseDir and throws
 * NullPointerException while it is null. Frames live under baseDir/frames/<theme>/<index>.
 * getImageDirectory and getFrameDirectory build those folders, deleteThemeFolder clears one theme,
 * and resetFolders clears all of them.
 */
package utils;

import android.content.Context;

import java.io.File;
import java.util.Locale;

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
        // textDir sits inside baseDir, so clearTemp's sweep deletes it too. That is why clearTemp
        // and resetFolders make it again.
        textDir = new File(baseDir, "text");
        musicDir = new File(files, "music");
        // mkdirs also creates missing parents and does nothing when the folder already exists.
        baseDir.mkdirs();
        textDir.mkdirs();
        musicDir.mkdirs();
    }

    /** Empties the temp root (picks, frames, snapshots, audio, lists) and makes its folders again. */
    public static void clearTemp() {
        File[] files = baseDir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
        baseDir.mkdirs();
        textDir.mkdirs();
    }

    /** Drops the frames of every theme, so that the next render starts from empty folders. */
    public static void resetFolders() {
        deleteFile(new File(baseDir, "frames"));
        baseDir.mkdirs();
        textDir.mkdirs();
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion. Children are deleted first because File.delete removes only empty folders.
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Deletes the frames made for one theme. */
    public static void deleteThemeFolder(String theme) {
        deleteFile(new File(new File(baseDir, "frames"), theme));
    }

    /** The frames of one theme: one folder per picture, see {@link #getFrameDirectory}. */
    public static File getImageDirectory(String theme) {
        File dir = new File(new File(baseDir, "frames"), theme);
        dir.mkdirs();
        return dir;
    }

    /** The frames of picture {@code index} of a theme; names sort in picture order. */
    public static File getFrameDirectory(String theme, int index) {
        // Three-digit zero padding makes the names sort in number order: index 7 gives "007",
        // which comes before "012". From index 1000 on, names grow to four digits.
        File dir = new File(getImageDirectory(theme), String.format(Locale.US, "%03d", index));
        dir.mkdirs();
        return dir;
    }
}
