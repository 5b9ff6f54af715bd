/*
 * Keeps the app's ad state in one shared instance. setAdsOrder records which ad kinds are on,
 * creates and loads the interstitials, and starts a native load; initBanner and initNative request
 * ads only for kinds switched on there, so setAdsOrder has to run first. Load, click and close
 * events go to the listener field, which setAdsHelperListener can swap. AdapterWithNative reads
 * the kept native ad back through getInstance and getNativeAd.
 */
package com.welbedex.helpers;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welbedex.R;
import com.welbedex.adapters.AdapterWithNative;

/**
 * The app's one ad helper: it requests the kinds of ads switched on in setAdsOrder and tells its
 * listener of their events.
 */
public class AdsHelper {

    /**
     * Banner and native callbacks reach whatever listener is set when the event fires, while
     * interstitial closes go to the listener that was set when the ad was shown.
     */
    public interface AdsHelperListener {
        void onLoadingSplashClose();

        void onBannerLoaded(AdView adView);

        void onBannerClicked();

        void onInterstitialLoaded(String placement);

        void onInterstitialFailed(String placement);

        void onInterstitialClosed(String placement);

        void onRewardVideoLoaded(String placement);

        void onRewardVideoAmount(String placement, int amount);

        void onRewardVideoClosed(String placement);

        void onRewardVideoCompleted(String placement);

        void onNativeLoaded(UnifiedNativeAd nativeAd, UnifiedNativeAdView nativeAdView);

        void onNativeClicked();

        void onNativeFailedToLoad();
    }

    /**
     * Each constructor call sets this, so it refers to the helper made last; clear sets it back to
     * null, which callers such as AdapterWithNative check for.
     */
    private static AdsHelper instance;

    private AdsHelperListener listener;
    /**
     * All false until setAdsOrder runs, so initBanner and initNative do nothing before that.
     */
    private boolean banner, nativeAd, interstitial, exitInterstitial;
    private InterstitialAd interstitialAd;
    private InterstitialAd exitInterstitialAd;
    private UnifiedNativeAd unifiedNativeAd;

    public AdsHelper(Activity activity, AdsHelperListener listener) {
        this.listener = listener;
        instance = this;
    }

    public static AdsHelper getInstance() {
        return instance;
    }

    public void setAdsHelperListener(AdsHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Reward video and splash are not kept: nothing in the app shows them.
     */
    public void setAdsOrder(boolean banner, boolean nativeAd, boolean interstitial, boolean exitInterstitial, boolean rewardVideo, boolean loadingSplash, Activity activity) {
        this.banner = banner;
        this.nativeAd = nativeAd;
        this.interstitial = interstitial;
        this.exitInterstitial = exitInterstitial;
        // Loading starts as soon as the kind is switched on, so the ad may be ready when
        // showInterstitialForAction or showExitInterstitial checks isLoaded.
        if (interstitial) {
            interstitialAd = new InterstitialAd();
            interstitialAd.loadAd();
        }
        if (exitInterstitial) {
            exitInterstitialAd = new InterstitialAd();
            exitInterstitialAd.loadAd();
        }
        // This must come after this.nativeAd is set, since initNative returns at once while the
        // flag is false; false keeps the layout's own colours.
        initNative(activity, false);
    }

    /**
     * Replaces the banner in the activity's banner_holder; it shows once loaded.
     */
    public void initBanner(Activity activity) {
        if (!banner) {
            return;
        }
        final AdView adView = new AdView(activity);
        // The view stays hidden until loaded; onBannerLoaded hands it to the listener, which
        // decides when to show it.
        adView.setVisibility(View.INVISIBLE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                listener.onBannerLoaded(adView);
            }

            @Override
            public void onAdClicked() {
                listener.onBannerClicked();
            }
        });
        FrameLayout holder = activity.findViewById(R.id.banner_holder);
        // Clearing the holder first keeps a single banner when initBanner runs again for the same
        // activity.
        holder.removeAllViews();
        holder.addView(adView);
        adView.loadAd();
    }

    /**
     * Loads a native ad into a view made from native_ad; a popup one takes the nativePopup colours.
     */
    public void initNative(final Activity activity, final boolean popup) {
        if (!nativeAd) {
            return;
        }
        UnifiedNativeAd.load(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                // Each load replaces the kept ad, so getNativeAd and any native rows built
                // afterwards use the newest one.
                unifiedNativeAd = ad;
                // With null settings, populateNativeAdView keeps the native_ad colours; only popup
                // loads use the nativePopup colours.
                AdapterWithNative.NativeAdSettings settings = null;
                if (popup) {
                    settings = new AdapterWithNative.NativeAdSettings();
                    settings.setBgdColor(ContextCompat.getColor(activity, R.color.nativePopupBgdColor));
                    settings.setTitleColor(ContextCompat.getColor(activity, R.color.nativePopupTitleColor));
                    settings.setCtaTextColor(ContextCompat.getColor(activity, R.color.nativePopupCtaTextColor));
                    settings.setCtaBgdColor(ContextCompat.getColor(activity, R.color.nativePopupCtaBgdColor));
                    settings.setCtaStrokeColor(ContextCompat.getColor(activity, R.color.nativePopupCtaStrokeColor));
                }
                UnifiedNativeAdView view = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.native_ad, null);
                AdapterWithNative.populateNativeAdView(view, ad, settings);
                listener.onNativeLoaded(ad, view);
            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad() {
                listener.onNativeFailedToLoad();
            }

            @Override
            public void onAdClicked() {
                listener.onNativeClicked();
            }
        });
    }

    /**
     * The last loaded native ad, or null.
     */
    public UnifiedNativeAd getNativeAd() {
        return unifiedNativeAd;
    }

    /**
     * On close the action is reported and the next interstitial is loaded.
     */
    public void showInterstitialForAction(Activity activity, final String action) {
        // A missing or unready ad is reported as failed at once, under the same action, so the
        // caller need not wait for a close.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            listener.onInterstitialFailed(action);
            return;
        }
        // The listener is captured now, so the close reaches the one that asked for this showing
        // even if another is set while the ad is on screen.
        final AdsHelperListener shownTo = listener;
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shownTo.onInterstitialClosed(action);
                // clear may have run while the ad was showing, and then nothing is reloaded.
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                }
            }
        });
        interstitialAd.show();
    }

    /**
     * Answers whether the exit interstitial was shown; its close reports "Exit".
     */
    public boolean showExitInterstitial() {
        // A false result means nothing was shown, and the listener is not told. After a close, no
        // new exit ad is loaded.
        if (exitInterstitialAd == null || !exitInterstitialAd.isLoaded()) {
            return false;
        }
        final AdsHelperListener shownTo = listener;
        exitInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shownTo.onInterstitialClosed("Exit");
            }
        });
        exitInterstitialAd.show();
        return true;
    }

    /**
     * Drops the ads and the instance; an ad already showing still reports its close.
     */
    public void clear() {
        // Only references are dropped; native loads already under way still call back through the
        // listener field.
        interstitialAd = null;
        exitInterstitialAd = null;
        unifiedNativeAd = null;
        instance = null;
    }
}
