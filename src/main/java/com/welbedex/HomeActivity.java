/*
 * Shows the start screen, where a button opens EditActivity and an underlined link opens the
 * privacy URL, and connects the screen to the shared AdsHelper instance. onCreate sets the helper
 * up only when none exists, and onCreate and onResume register this activity as its listener. Ad
 * callbacks place native and banner views and fall back to a banner when the native ad fails. The
 * back key leaves at once, or waits for the exit interstitial to close.
 */
package com.welbedex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welbedex.helpers.AdsHelper;

public class HomeActivity extends Activity implements View.OnClickListener, AdsHelper.AdsHelperListener {

    private ImageButton newDesignButton;
    private TextView txtPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Only the first creation sets up the helper and its ad order; later creations just point
        // the callbacks at this activity.
        if (AdsHelper.getInstance() == null) {
            new AdsHelper(this, null);
            AdsHelper.getInstance().setAdsHelperListener(HomeActivity.this);
            AdsHelper.getInstance().setAdsOrder(true, true, true, true, false, true, this);
        } else {
            AdsHelper.getInstance().setAdsHelperListener(HomeActivity.this);
        }

        findViews();
        setClickListeners();
    }

    private void findViews() {
        newDesignButton = findViewById(R.id.new_design_button);
        txtPrivacyPolicy = findViewById(R.id.txtPrivacyPolicy);
        // ORing in UNDERLINE_TEXT_FLAG keeps the existing paint flags while underlining the link.
        txtPrivacyPolicy.setPaintFlags(txtPrivacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void setClickListeners() {
        newDesignButton.setOnClickListener(this);
        txtPrivacyPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.new_design_button: {
                Intent intent = new Intent(HomeActivity.this, EditActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.txtPrivacyPolicy: {

                String url = getString(R.string.privacyURL);
                // An empty privacyURL resource makes the tap do nothing.
                if (url.length() > 0) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        // Failures to open the link are ignored.
                    }
                }
                break;
            }
        }
    }


    @Override
    public void onLoadingSplashClose() {

    }

    @Override
    public void onBannerLoaded(AdView adView) {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBannerClicked() {
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onInterstitialLoaded(String placement) {

    }

    @Override
    public void onInterstitialFailed(String placement) {

    }

    @Override
    public void onInterstitialClosed(String placement) {

        // A closed interstitial finishes the activity only for the "Exit" placement, matched
        // without regard to case.
        if (placement.equalsIgnoreCase("Exit")) {
            finish();
        }
    }
    
    @Override
    public void onRewardVideoLoaded(String placement) {

    }

    @Override
    public void onRewardVideoAmount(String placement, int amount) {

    }

    @Override
    public void onRewardVideoClosed(String placement) {

    }

    @Override
    public void onRewardVideoCompleted(String placement) {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd nativeAd, UnifiedNativeAdView nativeAdView) {
        FrameLayout nativeAdLayout = findViewById(R.id.native_holder);
        // Clearing the holder first means only the newest native ad view is shown.
        nativeAdLayout.removeAllViews();
        nativeAdLayout.addView(nativeAdView);
    }

    @Override
    public void onNativeClicked() {
        AdsHelper.getInstance().initNative(this, false);
    }

    @Override
    public void onNativeFailedToLoad() {
        // When the native ad fails, a banner is requested instead, and onBannerLoaded makes it
        // visible once it arrives.
        AdsHelper.getInstance().initBanner(this);
    }

    @Override
    public void onBackPressed() {

        // With no exit interstitial, the helper is cleared and the normal back action runs; with
        // one shown, the helper is still cleared but the activity stays open, leaving its closing
        // to onInterstitialClosed.
        if (!AdsHelper.getInstance().showExitInterstitial()) {
            AdsHelper.getInstance().clear();
            super.onBackPressed();
        } else {
            AdsHelper.getInstance().clear();
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering again on every resume points the ad callbacks back at this activity after
        // another screen has been in front.
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().setAdsHelperListener(HomeActivity.this);
    }

}
