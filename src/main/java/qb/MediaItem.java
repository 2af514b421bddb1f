/*
 * Holds the absolute path of one file found by MediaFileLoader.
 */
package qb;

/**
 * One media file found by {@link MediaFileLoader}.
 */
public class MediaItem {
    public String path;

    public MediaItem(String path) {
        this.path = path;
    }
}
