package mirivex.animationeffect.loveeffect.photoanimation.model;

/**
 * One sticker category of the category strip: the path of its thumb.png and whether it is the
 * category shown.
 */
public class StickerCategoryModel {

    public String path;
    public boolean selected;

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
