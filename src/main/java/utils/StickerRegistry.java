/*
 * Shared static state for the stickers placed on the picture being edited, plus a quick network
 * check.
 */
package utils;

import android.content.Context;
import android.net.ConnectivityManager;

import java.util.ArrayList;

import stickers.StickerEntry;

/**
 * The stickers placed on the picture being edited.
 */
public class StickerRegistry {

    /** Every sticker placed, in the order placed. */
    public static ArrayList<StickerEntry> stickers = new ArrayList<>();
    /** The index in {@link #stickers} of the sticker placed last; -1 before any. */
    public static int selectedIndex = -1;

    /** Any active network counts, whether or not it reaches the internet. */
    public static boolean isNetworkAvailable(Context context) {
        // A non-null active NetworkInfo is enough to return true, even one that is still
        // connecting.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo() != null;
    }
}
