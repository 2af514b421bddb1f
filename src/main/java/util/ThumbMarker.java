/*
 * Holds a handle's bitmap and reports its width. Nothing in the class assigns position, so
 * getPosition returns 0.
 */
package util;

import android.graphics.Bitmap;

/**
 * A cutter handle's picture. The cutter moves the whole marker view, so the position (the x
 * offset of the picture inside that view) stays 0.
 */
public class ThumbMarker {

    private int index;
    private int position;
    private Bitmap bitmap;

    public void setIndex(int index) {
        this.index = index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getPosition() {
        return position;
    }

    /** The picture's width, 0 while there is none. */
    public int getWidth() {
        // A null bitmap gives 0 instead of throwing, so the width can be read before setBitmap is
        // called.
        return bitmap == null ? 0 : bitmap.getWidth();
    }
}
