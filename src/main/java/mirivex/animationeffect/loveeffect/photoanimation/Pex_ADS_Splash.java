/*
 * The base activity with the splash ad logic: a subclass checks shouldShowAd, then calls loadAd
 * with a callback that moves on. Every path through loadAd (loaded and dismissed, failed to show,
 * or failed to load) ends in one call to onFinished, so the caller can wait on that alone.
 */
package mirivex.animationeffect.loveeffect.photoanimation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.AdCallback;
import utils.StickerRegistry;

/**
 * The splash screen's base: the ad shown while the app starts. When no ad loads (offline, or no
 * fill), the flow ends at once.
 */
public class Pex_ADS_Splash extends AppCompatActivity {

    /** An ad can come only over a network; without one the splash just waits. */
    public boolean shouldShowAd() {
        return StickerRegistry.isNetworkAvailable(this);
    }

    /** Loads an interstitial and shows it; {@code callback.onFinished()} runs when it is closed or none comes. */
    public void loadAd(final Activity activity, final AdCallback callback) {
        // The ad unit id comes from the string resource interstitial_id. The ad is loaded for the
        // activity passed in and shown on it.
        InterstitialAd.load(activity, activity.getString(R.string.interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        // The content callback is set before show, so a dismissal or a show
                        // failure is not missed.
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                callback.onFinished();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                callback.onFinished();
                            }
                        });
                        ad.show(activity);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        // Without this call, the splash would never move on when no ad is
                        // available.
                        callback.onFinished();
                    }
                });
    }
}
