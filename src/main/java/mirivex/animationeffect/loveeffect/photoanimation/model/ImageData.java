/*
 * Mutable record for one gallery photo, with count stepped by one through countadd and
 * countremove.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

/**
 * One photo of the gallery: its path, whether it is picked, and how many times it is picked.
 */
public class ImageData {

    public String imagePath;
    public boolean selected;
    public int count;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSelected(Boolean selected) {
        // Takes a boxed Boolean that is unboxed on assignment, so null throws
        // NullPointerException.
        this.selected = selected;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void countadd() {
        count++;
    }

    public void countremove() {
        // No lower bound is enforced, so this can take count below zero.
        count--;
    }
}
