package mirivex.animationeffect.loveeffect.photoanimation.activity;

import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.d_2;

import h7.b_2;
import h7.c_2;

/**
 * Keeps the activity and the tapped position so the download dialog opens for the right theme once
 * the reward is earned.
 */
public class RewardLoadCallback extends c_2 {

    public final Pex_ThemeList_Activy activity;

    public final int position;

    public RewardLoadCallback(final Pex_ThemeList_Activy activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void a(d_2 loadAdError) {
        activity.loaderDialog.dismiss();
        activity.isAdLoading = false;
        Log.d("Facebook logggg", loadAdError.c());
        activity.rewardedAd = null;
        activity.rewardAmount = 0;

        Toast.makeText(activity, "Try Again.", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void b(final b_2 ad) {
        activity.rewardedAd = ad;
        activity.isAdLoading = false;
        Log.d("Facebook logggg", "onAdLoaded");
        activity.loaderDialog.dismiss();
        // The display callback is attached before showing, so the dismissal is always seen.
        activity.rewardedAd.b(new AdDisplayCallback(this));
        activity.rewardedAd.c(activity, new RewardEarnedListener(this));

    }
}
