/*
 * Called at the end of every path through Pex_ADS_Splash.loadAd.
 */
package ads;

/**
 * Told when the splash's ad flow is over, whether an ad was shown or not.
 */
public interface AdCallback {

    void onFinished();
}
