/*
 * Pairs a placed sticker's view with its list index.
 */
package stickers;

import mirivex.animationeffect.loveeffect.photoanimation.TextStrickers.SingleFingerView;

/**
 * One placed sticker: its view and its position in the sticker list.
 */
public class StickerEntry {

    public SingleFingerView view;
    public int index;

    public StickerEntry(SingleFingerView view, int index) {
        this.view = view;
        this.index = index;
    }
}
