/*
 * Turns a picker's Uri into a file path string: file: Uris give their own path, and content: Uris
 * are looked up through the content resolver's DATA column. Every other scheme gives null, and so
 * do a null Uri, an empty cursor, a missing column and a failing query.
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File paths for the Uris that pickers return.
 */
public class FileUtils {

    /**
     * The file behind a file: Uri, or behind a content: Uri that the media store lists with a
     * path; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        // Only the DATA column is requested. The index lookup below still returns -1 if a provider
        // leaves that column out, and the check skips it.
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (RuntimeException e) {
            // A RuntimeException thrown by the query, such as a SecurityException, is only logged
            // and falls through to null.
            e.printStackTrace();
        }
        return null;
    }
}
