/*
 * Robolectric tests that start Home and the editor, idle the main looper so the ads load, and
 * check where the ads appear: the native ad in Home, the banner and the styled native list row in
 * the editor, and the interstitials shown on Back. They also check the headline shortening in
 * NativeAdTitleFormat. Listener events are recorded by swapping in a reflection proxy.
 */
package com.welbedex;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welbedex.helpers.AdsHelper;
import com.welbedex.helpers.NativeAdTitleFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Ads on the stand-in SDK, walked through Home, the editor and its dialog lists.
 */
public class AdsTest extends AppTestBase {

    /** The native ad's headline as the app should show it: 20 characters and an ellipsis. */
    private static String shortHeadline() {
        // This reads the helper's current native ad, so it must run before anything clears the
        // instance. It also needs a headline longer than 20 characters for substring to succeed.
        return AdsHelper.getInstance().getNativeAd().getHeadline().substring(0, 20) + "\u2026";
    }

    @Test
    public void homeShowsNativeAdAndBackClosesThroughExitInterstitial() {
        HomeActivity home = startHome();
        FrameLayout holder = home.findViewById(R.id.native_holder);
        assertEquals(1, holder.getChildCount());
        UnifiedNativeAdView ad = (UnifiedNativeAdView) holder.getChildAt(0);
        assertEquals(shortHeadline(), ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());

        // Back clears the helper at once, but the activity finishes only after idling lets the
        // shown exit ad close.
        home.onBackPressed();
        assertNull(AdsHelper.getInstance());
        assertFalse(home.isFinishing());
        idle();
        assertTrue(home.isFinishing());
    }

    /**
     * Back before the ad answers (setup() would idle the looper, so Home is only made resumed).
     */
    @Test
    public void homeBackBeforeExitInterstitialLoadsLeavesAtOnce() {
        // Without idling, the exit ad has not loaded yet, so Back finishes straight away.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().start().resume().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(AdsHelper.getInstance());
        idle();
    }

    @Test
    public void editorShowsBannerAndDismissedDialogShowsBackInterstitial() {
        EditActivity edit = openEditor();
        FrameLayout banner = edit.findViewById(R.id.banner_holder);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());

        tap(edit.option2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        final List<String> events = new ArrayList<>();
        // The proxy logs each listener call as its name plus its first argument; calls with no
        // arguments get a null array and log only the name.
        AdsHelper.getInstance().setAdsHelperListener((AdsHelper.AdsHelperListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{AdsHelper.AdsHelperListener.class}, (p, m, a) -> {
                    events.add(m.getName() + (a == null ? "" : ":" + a[0]));
                    return null;
                }));
        // Cancelling should produce exactly one event, the close of the interstitial shown for the
        // action Back.
        tap(dialog.findViewById(R.id.cancelButton));
        assertFalse(dialog.isShowing());
        assertEquals(Collections.singletonList("onInterstitialClosed:Back"), events);
        assertFalse(EditActivity.DIALOG_OPEN);
    }

    @Test
    public void brushListHoldsStyledNativeRow() {
        EditActivity edit = openEditor();
        tap(edit.topCoatContainer.findViewWithTag(0));
        // The main looper's clock moves on 700 ms, so tasks the tap posted with a delay run before
        // the dialog opens.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        tap(edit.option2);
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.firstRecycleView);
        // Idling lets the list lay out its rows, so that findViewHolderForAdapterPosition can find
        // them.
        idle();
        assertEquals(6, list.getAdapter().getItemCount());

        // Position 3 holds the native row with popup colours, while position 2 is checked to be no
        // native ad view.
        View row = list.findViewHolderForAdapterPosition(3).itemView;
        assertTrue(row instanceof UnifiedNativeAdView);
        assertEquals(ContextCompat.getColor(edit, R.color.nativePopupBgdColor), ((ColorDrawable) row.getBackground()).getColor());
        TextView title = row.findViewById(R.id.ad_headline);
        assertEquals(shortHeadline(), title.getText().toString());
        assertEquals(ContextCompat.getColor(edit, R.color.nativePopupTitleColor), title.getCurrentTextColor());
        assertFalse(list.findViewHolderForAdapterPosition(2).itemView instanceof UnifiedNativeAdView);
    }

    @Test
    public void titleIsCutAtTwentyCharacters() {
        // A 21-character title is cut to its first 20 characters plus an ellipsis; a 20-character,
        // null or empty title comes back unchanged.
        assertEquals("abcdefghijklmnopqrst\u2026", NativeAdTitleFormat.formatTitleText("abcdefghijklmnopqrstu"));
        assertEquals("abcdefghijklmnopqrst", NativeAdTitleFormat.formatTitleText("abcdefghijklmnopqrst"));
        assertNull(NativeAdTitleFormat.formatTitleText(null));
        assertEquals("", NativeAdTitleFormat.formatTitleText(""));
    }
}
