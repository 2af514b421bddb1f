/*
 * Keeps one shared Retrofit for the theme server and rebuilds it only when Pex_GlobalClass.baseUrl
 * no longer matches. Services such as ThemeService are created from it.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import mirivex.animationeffect.loveeffect.photoanimation.Pex_GlobalClass;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit instance for the theme server at {@link Pex_GlobalClass#baseUrl}.
 */
public class ApiClient {

    /**
     * Shared by all callers. Access goes through the synchronized getInstance, so two threads
     * never build it at once.
     */
    private static Retrofit retrofit;

    /** Built again when the base URL has changed. Callbacks run on the main thread. */
    public static synchronized Retrofit getInstance() {
        // Pex_GlobalClass.onCreate must have set baseUrl first. The field's text is compared with
        // Retrofit's own string form of its URL.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(Pex_GlobalClass.baseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(Pex_GlobalClass.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Retrofit hands each callback to this executor, which posts it to a
                            // Handler on the main looper.
                            mainHandler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
