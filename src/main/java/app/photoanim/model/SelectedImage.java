/*
 * A plain holder set by its constructor. The fields are public, so any code may change them
 * afterwards, and the getters return whatever is current.
 */
package app.photoanim.model;

/**
 * One pick of the gallery: the album it came from, its place in that album, and its file.
 */
public class SelectedImage {

    public int folderIndex;
    public int imageIndex;
    public String imagePath;

    public SelectedImage(int folderIndex, int imageIndex, String imagePath) {
        this.folderIndex = folderIndex;
        this.imageIndex = imageIndex;
        this.imagePath = imagePath;
    }

    public int getFolderIndex() {
        return folderIndex;
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public String getImagePath() {
        return imagePath;
    }
}
