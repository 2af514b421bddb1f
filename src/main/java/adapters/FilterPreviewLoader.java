/*
 * Copies the editor's shared preview bitmaps into the 23 ImageViews of the filter strip, looking
 * each one up by id on the given activity. It only swaps bitmaps, so it must run after the strip's
 * layout is set, and it can run again whenever the previews change.
 */
package adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import mirivex.animationeffect.loveeffect.photoanimation.R;
import mirivex.animationeffect.loveeffect.photoanimation.activity.Pex_ImageEditor_Activy;

/**
 * Puts the editor's preview pictures ({@link Pex_ImageEditor_Activy#filterBitmaps}) into the
 * filter strip. Each thumbnail keeps its own effect's colour filter, so it previews that effect.
 */
public class FilterPreviewLoader {

    /**
     * Index i is paired with preview i, so the unfiltered thumbnail comes first.
     */
    private static final int[] THUMBNAIL_IDS = {R.id.ef_original, R.id.ef1, R.id.ef2, R.id.ef3, R.id.ef4,
            R.id.ef5, R.id.ef6, R.id.ef7, R.id.ef8, R.id.ef9, R.id.ef10, R.id.ef11, R.id.ef12, R.id.ef13,
            R.id.ef14, R.id.ef15, R.id.ef16, R.id.ef17, R.id.ef18, R.id.ef19, R.id.ef20, R.id.ef21, R.id.ef22};

    private final Activity activity;

    public FilterPreviewLoader(Activity activity) {
        this.activity = activity;
    }

    /**
     * Thumbnail i shows preview i; the thumbnails without a preview of their own yet show the
     * first one, the unfiltered picture.
     */
    public void refresh() {
        // A new array, so the loop reads a fixed length. With no previews at all, the thumbnails
        // are left untouched.
        Object[] previews = Pex_ImageEditor_Activy.filterBitmaps.toArray();
        if (previews.length == 0) {
            return;
        }
        for (int i = 0; i < THUMBNAIL_IDS.length; i++) {
            ImageView thumbnail = activity.findViewById(THUMBNAIL_IDS[i]);
            // For example, with 5 previews, thumbnails 0 to 4 get previews 0 to 4 and thumbnails 5
            // to 22 all get preview 0.
            thumbnail.setImageBitmap((Bitmap) previews[i < previews.length ? i : 0]);
        }
    }
}
