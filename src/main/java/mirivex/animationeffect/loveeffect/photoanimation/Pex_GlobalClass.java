package mirivex.animationeffect.loveeffect.photoanimation;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import utils.AppFolders;
import utils.StoragePaths;

/**
 * The application object: app-wide state shared by the screens and the services.
 */
public class Pex_GlobalClass extends Application {

    /** How long after an interstitial the ad flag stays "false". */
    public static final long AD_FLAG_RESET_MS = 30000;

    private static Pex_GlobalClass instance;

    /** The next interstitial, or null while none is loaded. */
    public InterstitialAd interstitialAd;

    /** "true" while an interstitial may be shown, "false" in the pause after one. */
    private String adFlag = "true";

    public static Pex_GlobalClass getInstance() {
        return instance;
    }

    /** Sets the public folders the app saves into (see {@link AppFolders}). */
    public static void initialize() {
        AppFolders.init();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        StoragePaths.init(this);
    }

    public String getAdFlag() {
        return adFlag;
    }

    public void setAdFlag(String adFlag) {
        this.adFlag = adFlag;
    }

    /** Sets the ad flag back to "true" once the pause after an interstitial is over. */
    public void scheduleAdFlagReset() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                adFlag = "true";
            }
        }, AD_FLAG_RESET_MS);
    }

    /** Loads the next interstitial into {@link #interstitialAd}. */
    public void loadInterstitialAd() {
        InterstitialAd.load(this, getString(R.string.interstitial_id), new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError error) {
                        interstitialAd = null;
                    }
                });
    }
}
