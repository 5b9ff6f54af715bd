// Stand-in for the Google Mobile Ads SDK, which no registry here serves; it shows local test ads.
package com.google.android.gms.ads.formats;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

/**
 * Native ad holding test words; clicks on its views go to the AdListener it was loaded with.
 */
public class UnifiedNativeAd {

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    final AdListener adListener;

    private UnifiedNativeAd(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers on the main looper with the test ad.
     */
    public static void load(final OnUnifiedNativeAdLoadedListener loadedListener, final AdListener adListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadedListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd(adListener));
            }
        });
    }

    public String getHeadline() {
        return "Test ad: a very long native headline";
    }

    public String getCallToAction() {
        return "Open";
    }
}
