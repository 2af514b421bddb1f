/*
 * A fixed pair of a display name and a folder path, set once in the constructor and only read
 * afterwards.
 */
package util;

/**
 * One crumb of the file tab's path bar: the shown name and the folder it opens.
 */
public class PathEntry {

    private final String name;
    private final String path;

    public PathEntry(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
