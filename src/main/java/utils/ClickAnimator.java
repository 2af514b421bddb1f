/*
 * Holds a shared tap counter and a short press animation, and forwards the theme download folder
 * from OutputPaths.
 */
package utils;

import android.content.Context;
import android.view.View;

/**
 * The press effect of the screens' buttons, and the count of taps on the editing tabs.
 */
public class ClickAnimator {

    /** Taps on the current editing tab; a tab sets it to 1 when it opens. */
    public static int clickCount;

    /** Shrinks the view a little and springs it back. */
    public static void animate(View view) {
        // The spring back is started from withEndAction, only after the 100 ms shrink ends, so one
        // press lasts about 200 ms.
        view.animate().scaleX(0.9f).scaleY(0.9f).setDuration(100).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(100);
            }
        });
    }

    /** The folder that theme zips are downloaded into. */
    public static String getBasePath(Context context) {
        // Inherits getDownloadPath's behaviour: the folder is created if missing, and the path
        // ends in a separator.
        return OutputPaths.getDownloadPath(context);
    }
}
