/*
 * Handles the outcome of one rewarded ad load for a fixed theme position, and holds the activity
 * and position that the other two ad classes reach through it. On success it stores the ad, closes
 * the loader, attaches the display callback and shows the ad at once with the reward listener. On
 * failure it closes the loader, clears the ad and the reward, and asks the user to try again.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardLoadCallback extends RewardedAdLoadCallback {

    public final Pex_ThemeList_Activy activity;

    public final int position;

    public RewardLoadCallback(final Pex_ThemeList_Activy activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        activity.loaderDialog.dismiss();
        activity.isAdLoading = false;
        Log.d("Facebook logggg", loadAdError.getMessage());
        activity.rewardedAd = null;
        activity.rewardAmount = 0;

        Toast.makeText(activity, "Try Again.", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onAdLoaded(final RewardedAd ad) {
        activity.rewardedAd = ad;
        activity.isAdLoading = false;
        Log.d("Facebook logggg", "onAdLoaded");
        activity.loaderDialog.dismiss();
        // The display callback is attached before show, so the dismissal and failed-show events
        // reach it.
        activity.rewardedAd.setFullScreenContentCallback(new AdDisplayCallback(this));
        activity.rewardedAd.show(activity, new RewardEarnedListener(this));

    }
}
