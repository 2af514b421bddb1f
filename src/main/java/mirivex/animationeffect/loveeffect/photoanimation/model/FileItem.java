/*
 * Holds one file-list entry in public fields that the constructor stores as given, with no checks;
 * the getters expose only the name, the path and the two kind flags.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

import java.util.Date;

/**
 * One entry of the file tab: a folder or an audio file.
 */
public class FileItem {

    public String name;
    public String pathFile;
    public String dateText;
    /**
     * isFile and isDirectory are separate flags, not derived from each other.
     */
    public boolean isFile;
    public boolean isDirectory;
    /**
     * selected and hidden have no accessors here and are read and written as fields.
     */
    public boolean selected;
    public long length;
    public Date date;
    public boolean hidden;

    public FileItem(String name, String pathFile, String dateText, boolean isFile, boolean isDirectory,
                    boolean selected, long length, Date date, boolean hidden) {
        this.name = name;
        this.pathFile = pathFile;
        this.dateText = dateText;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.selected = selected;
        this.length = length;
        this.date = date;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public String getPathFile() {
        return pathFile;
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isDirectory() {
        return isDirectory;
    }
}
