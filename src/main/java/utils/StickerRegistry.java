package utils;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * The stickers placed on the picture being edited.
 */
public class StickerRegistry {

    /** Any active network counts, whether or not it reaches the internet. */
    public static boolean isNetworkAvailable(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }
}
