/*
 * Copies the amount the rewarded ad reports into the activity it reaches through its load
 * callback. AdDisplayCallback reads that amount when the ad closes, and any nonzero value opens
 * the download dialog.
 */
package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardEarnedListener implements OnUserEarnedRewardListener {

    public final RewardLoadCallback loadCallback;

    public RewardEarnedListener(final RewardLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onUserEarnedReward(final RewardItem rewardedItem) {
        loadCallback.activity.rewardAmount = rewardedItem.getAmount();
        Log.d("Facebook logggg", "The user earned the reward." + loadCallback.activity.rewardAmount);
    }
}
