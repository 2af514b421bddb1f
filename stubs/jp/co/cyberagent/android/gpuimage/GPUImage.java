// Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), which filters on OpenGL ES 2: the
// calls the image editor makes, computed on the CPU. No filter is ever set, so the result is a copy.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** The image with the current filter applied: with no filter, an ARGB_8888 copy. */
    public Bitmap getBitmapWithFilterApplied() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void deleteImage() {
        image = null;
    }
}
