/*
 * Stored as a sticker view's tag: list index and text.
 */
package stickers;

/**
 * The tag of a sticker view: its position in the sticker list and its text ("" for a picture).
 */
public class StickerTag {

    public int index;
    public String text;

    public StickerTag(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
