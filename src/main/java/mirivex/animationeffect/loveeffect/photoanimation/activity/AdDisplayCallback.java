/*
 * Reacts to a rewarded ad's full-screen events and reaches the activity through the load callback
 * it was built with. Both a dismissal and a failed show clear the activity's rewardedAd, so the
 * next request loads a fresh ad.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdDisplayCallback extends FullScreenContentCallback {

    public final RewardLoadCallback loadCallback;

    public AdDisplayCallback(final RewardLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d("Facebook logggg", "Ad was dismissed.");
        loadCallback.activity.rewardedAd = null;
        // rewardAmount is zeroed when the watch button is tapped and set only by
        // RewardEarnedListener, so closing the ad before a reward is earned starts no download.
        if (loadCallback.activity.rewardAmount != 0) {
            loadCallback.activity.showDownloadDialog(loadCallback.position);
        }
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
        Log.d("Facebook logggg", "Ad failed to show.");
        loadCallback.activity.rewardedAd = null;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is showed.
        Log.d("Facebook logggg", "Ad was shown.");
    }
}
