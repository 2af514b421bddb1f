/*
 * Lists a folder's direct entries, sorts them oldest first, and appends those whose MIME type
 * (guessed from the file name) falls under the requested top-level type to the shared static files
 * list. files is not cleared here, so a second load appends to the results of the first.
 */
package qb;

import android.content.Context;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Finds the media files of one kind ("video", "image", "audio") in a folder.
 */
public class MediaFileLoader {

    /** The files of the last load, oldest first. */
    public static ArrayList<MediaItem> files = new ArrayList<>();

    /**
     * Adds to {@link #files} the files directly in folder whose type (from the name) is type/*,
     * oldest first by last-modified time, and returns that list. A missing folder adds none.
     */
    public static ArrayList<MediaItem> loadFiles(File folder, String type, Context context) {
        File[] found = folder.listFiles();
        if (found == null) {
            return files;
        }
        Arrays.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Arrays.sort on objects is stable, so files with equal times keep the order
                // listFiles gave.
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : found) {
            // Only the extension counts: "clip.mp4" gives "video/mp4", which matches "video/".
            // Unknown extensions give null and are skipped, and so are directories.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            if (file.isFile() && mimeType != null && mimeType.startsWith(type + "/")) {
                files.add(new MediaItem(file.getAbsolutePath()));
            }
        }
        return files;
    }
}
