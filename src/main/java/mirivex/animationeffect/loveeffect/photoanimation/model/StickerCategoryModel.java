/*
 * Pairs a category thumbnail path, fixed at construction, with a selection flag that setSelected
 * can change later.
 */
package mirivex.animationeffect.loveeffect.photoanimation.model;

/**
 * One sticker category: the path of its thumb.png and whether it is the selected one.
 */
public class StickerCategoryModel {

    private final String path;
    /**
     * The only mutable state; nothing here keeps a single category selected across instances.
     */
    private boolean selected;

    public StickerCategoryModel(String path, boolean selected) {
        this.path = path;
        this.selected = selected;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
