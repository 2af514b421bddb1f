package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.util.Log;

import h7.a_2;

import q6.k_2;

public class RewardEarnedListener implements k_2 {

    public final RewardLoadCallback loadCallback;

    public RewardEarnedListener(final RewardLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    /**
     * Any non-zero amount unlocks the download. A reward of 0 leaves rewardAmount at 0, so no
     * download dialog opens.
     */
    @Override
    public void a(final a_2 rewardedItem) {
        loadCallback.activity.rewardAmount = rewardedItem.a();
        Log.d("Facebook logggg", "The user earned the reward." + loadCallback.activity.rewardAmount);
    }
}
