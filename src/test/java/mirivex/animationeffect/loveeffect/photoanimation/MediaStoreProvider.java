/*
 * Answers MediaStore queries in tests from an in-memory SQLite database with two tables. Any Uri
 * whose path contains "/audio/" goes to the audio table and every other Uri to images, so inserts
 * and queries must use matching Uris. Queries pass the caller's projection, selection, arguments
 * and order straight to SQLite. delete and update change nothing and report 0 rows.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * MediaStore for the tests ("media" authority): its audio and images tables, each query running the
 * selection and order the app asks for.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so each provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, duration TEXT, is_music INTEGER, date_added INTEGER)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPath().contains("/audio/") ? "audio" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the Uri; SQLite returns -1 when the insert fails, so that
        // value is appended instead.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
