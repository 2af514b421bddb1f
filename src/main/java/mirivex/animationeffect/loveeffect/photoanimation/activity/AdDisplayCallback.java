package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.util.Log;

import q6.g_2;

public class AdDisplayCallback extends g_2 {

    public final RewardLoadCallback loadCallback;

    public AdDisplayCallback(final RewardLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Closing the ad opens the download dialog only if a non-zero reward was earned. Otherwise the
     * user stays on the list.
     */
    @Override
    public void b() {
        Log.d("Facebook logggg", "Ad was dismissed.");
        loadCallback.activity.rewardedAd = null;
        if (loadCallback.activity.rewardAmount != 0) {
            loadCallback.activity.showDownloadDialog(loadCallback.position);
        }
    }

    @Override
    public void c(com.google.android.gms.ads.a_2 adError) {
        // Called when ad fails to show.
        Log.d("Facebook logggg", "Ad failed to show.");
    }

    @Override
    public void e() {
        // Called when ad is showed.
        Log.d("Facebook logggg", "Ad was shown.");
    }
}
