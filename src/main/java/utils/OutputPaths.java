/*
 * Builds the app's folder paths. Themes, stickers and downloads sit under the app's private files
 * directory, and videos sit under the public Movies directory. The sticker, download and
 * output-video getters create their folders first, while getThemeDir and getVideoDir only build
 * the path. The two static fields are shared state that other classes set and read.
 */
package utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where themes, stickers, downloads and the rendered videos go.
 */
public class OutputPaths {

    /** The folder of the created videos, the one the created-videos list reads. */
    public static final String VIDEO_FOLDER = "AnimationEffect_VideoMaker";

    /** The frames of the chosen theme as an ffmpeg image pattern: {@code <theme folder>/d%d.png}. */
    public static String framePattern;
    /** Set once a theme's frames play in the preview. */
    public static boolean themeLoaded;

    /** The installed themes, one folder each holding thumb.png and d1.png..dN.png. */
    public static String getThemeDir(Context context) {
        return context.getFilesDir() + File.separator + "Theme_Zip";
    }

    /** The sticker packs, one folder each holding thumb.png and the stickers. */
    public static String getStickerDir(Context context) {
        File dir = new File(context.getFilesDir(), "Sticker");
        dir.mkdirs();
        return dir.getPath();
    }

    /** Theme zips being downloaded. */
    public static String getDownloadPath(Context context) {
        File dir = new File(context.getFilesDir(), "Download");
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getPath() + File.separator;
    }

    public static String getVideoDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                VIDEO_FOLDER).getPath();
    }

    /** A new file in the video folder for the next render. */
    public static String getOutputVideoPath(Context context) {
        File dir = new File(getVideoDir());
        dir.mkdirs();
        // The name carries the current time in milliseconds, so renders started in different
        // milliseconds get different files.
        return new File(dir, "LoveAnimation" + System.currentTimeMillis() + ".mp4").getPath();
    }
}
