/*
 * Keeps lists as Gson JSON strings under fixed keys in the private "app_state" preferences file,
 * and keeps two boolean flags in the same file. The static save and load methods open the file
 * from the given Context on each call, while an instance keeps one handle for the flags; both
 * reach the same file because they use the same name and mode. Saving null removes the key, and
 * loading a missing key returns a new empty list, so an absent entry never comes back as null.
 * Writes use apply(), which updates memory at once and writes to disk later.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import app.photoanim.model.ImageAlbum;
import app.photoanim.model.SelectedImage;

/**
 * A SharedPreferences store (no ads): the gallery's albums, picks and pick paths, kept for when the
 * gallery opens again, and the preview's theme and speed flags.
 */
public class AdController {

    public static final String PREFS = "app_state";

    private static final String KEY_FOLDERS = "folders";
    private static final String KEY_SELECTED_IMAGES = "selected_images";
    private static final String KEY_SELECTED_PATHS = "selected_paths";
    private static final String KEY_THEME_CHANGED = "theme_changed";
    private static final String KEY_SPEED_CHANGED = "speed_changed";

    private final SharedPreferences prefs;

    public AdController(Context context) {
        prefs = prefs(context);
    }

    public boolean isThemeChanged() {
        return prefs.getBoolean(KEY_THEME_CHANGED, false);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException.
     */
    public void setThemeChanged(Boolean changed) {
        prefs.edit().putBoolean(KEY_THEME_CHANGED, changed).apply();
    }

    public boolean isSpeedChanged() {
        return prefs.getBoolean(KEY_SPEED_CHANGED, false);
    }

    public void setSpeedChanged(Boolean changed) {
        prefs.edit().putBoolean(KEY_SPEED_CHANGED, changed).apply();
    }

    /** Stores the albums; null forgets them. */
    public static void saveFolders(ArrayList<ImageAlbum> folders, Context context) {
        save(KEY_FOLDERS, folders, context);
    }

    /** Stores the picks; null forgets them. */
    public static void saveSelectedImages(ArrayList<SelectedImage> images, Context context) {
        save(KEY_SELECTED_IMAGES, images, context);
    }

    /** Stores the pick paths; null forgets them. */
    public static void saveSelectedPaths(ArrayList<String> paths, Context context) {
        save(KEY_SELECTED_PATHS, paths, context);
    }

    /** The stored albums; empty when none are stored. */
    public static ArrayList<ImageAlbum> loadFolders(Context context) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson rebuilds
        // ImageAlbum objects rather than untyped maps.
        return load(KEY_FOLDERS, new TypeToken<ArrayList<ImageAlbum>>() {
        }.getType(), context);
    }

    public static ArrayList<SelectedImage> loadSelectedImages(Context context) {
        return load(KEY_SELECTED_IMAGES, new TypeToken<ArrayList<SelectedImage>>() {
        }.getType(), context);
    }

    public static ArrayList<String> loadSelectedPaths(Context context) {
        return load(KEY_SELECTED_PATHS, new TypeToken<ArrayList<String>>() {
        }.getType(), context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Each call takes a fresh editor and applies it on its own. A non-null list is written as one
     * JSON array of its elements.
     */
    private static void save(String key, ArrayList<?> list, Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (list == null) {
            editor.remove(key);
        } else {
            editor.putString(key, new Gson().toJson(list));
        }
        editor.apply();
    }

    /**
     * The element type is only what the given Type says. A stored string that is not valid JSON
     * for that type makes Gson throw.
     */
    private static <T> ArrayList<T> load(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, type);
    }
}
