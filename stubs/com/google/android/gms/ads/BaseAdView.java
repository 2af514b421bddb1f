// Stand-in for the Google Mobile Ads SDK (offline): it loads no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

// A banner container. loadAd reports "no fill" to the listener on the main thread, read when the
// report runs, so a listener set just after loadAd still gets it; destroy() drops the listener.
public abstract class BaseAdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                            "No fill: the ads stand-in loads no ads (" + adUnitId + ").", MobileAds.ERROR_DOMAIN));
                }
            }
        });
    }

    public void destroy() {
        adListener = null;
    }
}
