// Stand-in for the Google Mobile Ads SDK (offline): it loads no ads.
package com.google.android.gms.ads.initialization;

// No ad network adapters exist here, so a status carries nothing.
public interface InitializationStatus {
}
