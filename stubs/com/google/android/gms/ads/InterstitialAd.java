// Stand-in for the Google Mobile Ads SDK, which no registry here serves; it shows local test ads.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Full-screen ad: it loads on the main looper, and a show reports at once that it closed.
 */
public class InterstitialAd {

    private AdListener adListener;
    private boolean loaded;

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    /**
     * A shown ad is used up; its close is posted to the listener set at this time.
     */
    public void show() {
        loaded = false;
        final AdListener closed = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                closed.onAdClosed();
            }
        });
    }
}
