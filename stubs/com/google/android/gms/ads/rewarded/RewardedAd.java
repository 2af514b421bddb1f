// Stand-in for the Google Mobile Ads SDK (offline): it loads no ads. A rewarded load fails
// ("no fill") unless a test itself has called setTestReward(true).
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static volatile boolean testReward;

    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    // TEST-ONLY switch: while true, load delivers an ad that grants a reward of 1 when shown.
    // The app never calls it, so outside tests the reward gate stays shut.
    public static void setTestReward(boolean enabled) {
        testReward = enabled;
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        final boolean deliver = testReward;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (deliver) {
                    loadCallback.onAdLoaded(new RewardedAd());
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                            "No fill: the ads stand-in loads no ads (" + adUnitId + ").", MobileAds.ERROR_DOMAIN));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    // Posted, so a callback set right after show() is still the one told.
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                rewardListener.onUserEarnedReward(new RewardItem() {
                    @Override
                    public int getAmount() {
                        return 1;
                    }

                    @Override
                    public String getType() {
                        return "reward";
                    }
                });
                callback = fullScreenContentCallback;
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
