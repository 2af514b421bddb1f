// Stand-in for the Google Mobile Ads SDK (offline): it loads no ads.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
