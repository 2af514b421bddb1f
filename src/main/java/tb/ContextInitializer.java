/*
 * All the work happens in the constructor, which passes the application context, not the given
 * one, to StoragePaths.init.
 */
package tb;

import android.content.Context;

import utils.StoragePaths;

/**
 * Makes the app's working folders again when the home screen opens (a cleared temp root may have
 * removed them).
 */
public class ContextInitializer {

    public ContextInitializer(Context context) {
        StoragePaths.init(context.getApplicationContext());
    }
}
