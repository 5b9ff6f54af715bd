// Stand-in for the Google Mobile Ads SDK, which no registry here serves; it shows local test ads.
package com.google.android.gms.ads;

/**
 * Ad events; each method does nothing unless overridden.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    /**
     * Takes no error, unlike the SDK's.
     */
    public void onAdFailedToLoad() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
