package com.welbedex.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.welbedex.R;
import com.welbedex.helpers.AdsHelper;
import com.welbedex.helpers.NativeAdTitleFormat;

import java.util.ArrayList;

/**
 * Adapter whose data may hold NativeAdItem rows, which show the helper's native ad, and EmptyItem
 * rows; every other item is a content row that the subclass creates and binds.
 */
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types from getItemViewType; only TYPE_CONTENT reaches the subclass's createViewHolder
     * and bind.
     */
    private static final int TYPE_CONTENT = 0;
    private static final int TYPE_NATIVE = 1;
    private static final int TYPE_EMPTY = 2;

    protected Activity mActivity;
    protected ArrayList<Object> mData;
    private NativeAdSettings mNativeAdSettings;
    private boolean mShowNative;

    public AdapterWithNative(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean showNative) {
        mActivity = activity;
        // The list is kept by reference, so changes the caller makes to it show up in getItemCount
        // and the view types.
        mData = data;
        mNativeAdSettings = nativeAdSettings;
        mShowNative = showNative;
    }

    /**
     * Makes a content row; the list adapters override it (MyNailAdapter, their concrete base, does not).
     */
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Binds a content row; the list adapters override it.
     */
    public void bind(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An item that is neither marker class is a content row, whatever its type.
        if (mData.get(position) instanceof NativeAdItem) {
            return TYPE_NATIVE;
        } else if (mData.get(position) instanceof EmptyItem) {
            return TYPE_EMPTY;
        }
        return TYPE_CONTENT;
    }

    /**
     * A native row without an ad to show, and an EmptyItem row, is a full-width view of no height.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        if (viewType == TYPE_CONTENT) {
            return createViewHolder(inflater, parent, viewType);
        }
        // The ad is read only when a holder is made, and native rows are never rebound. A holder
        // made before any ad loaded stays an empty view, and RecyclerView may reuse it for later
        // native rows. AdsHelper is null after clear().
        UnifiedNativeAd ad = AdsHelper.getInstance() != null ? AdsHelper.getInstance().getNativeAd() : null;
        View view;
        if (viewType == TYPE_NATIVE && mShowNative && ad != null) {
            view = inflater.inflate(R.layout.native_ad, parent, false);
            populateNativeAdView((UnifiedNativeAdView) view, ad, mNativeAdSettings);
        } else {
            view = new View(mActivity);
            // Zero height keeps a native row with no ad, and an EmptyItem row, from taking any
            // space in the list.
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Native and empty rows get everything they need when they are created, so only content
        // rows are bound.
        if (getItemViewType(position) == TYPE_CONTENT) {
            bind(holder, position);
        }
    }

    /**
     * Puts the ad's shortened headline and call to action into a view made from native_ad and
     * colours it with the settings; null settings keep the layout's colours.
     */
    public static void populateNativeAdView(UnifiedNativeAdView view, UnifiedNativeAd ad, NativeAdSettings settings) {
        TextView headline = view.findViewById(R.id.ad_headline);
        TextView callToAction = view.findViewById(R.id.ad_call_to_action);
        // Per AdsTest, a headline longer than 20 characters is cut to 20 and followed by an
        // ellipsis.
        headline.setText(NativeAdTitleFormat.formatTitleText(ad.getHeadline()));
        callToAction.setText(ad.getCallToAction());
        if (settings != null) {
            view.setBackgroundColor(settings.bgdColor);
            headline.setTextColor(settings.titleColor);
            callToAction.setTextColor(settings.ctaTextColor);
            GradientDrawable ctaBackground = new GradientDrawable();
            ctaBackground.setColor(settings.ctaBgdColor);
            // The stroke width is in pixels, so its thickness on screen depends on the screen's
            // density.
            ctaBackground.setStroke(2, settings.ctaStrokeColor);
            callToAction.setBackground(ctaBackground);
        }
        // The headline and call to action are registered as the ad's asset views before the ad
        // itself is set on the view.
        view.setHeadlineView(headline);
        view.setCallToActionView(callToAction);
        view.setNativeAd(ad);
    }

    /**
     * A marker object: its position in the data decides where the ad row appears.
     */
    public static class NativeAdItem {
    }

    /**
     * A full-width empty row.
     */
    public static class EmptyItem {
    }

    /**
     * Colours of the native rows.
     */
    public static class NativeAdSettings {
        /**
         * Colours are ARGB ints. Any colour that is never set stays 0, which is fully transparent.
         */
        private int bgdColor;
        private int titleColor;
        private int ctaTextColor;
        private int ctaBgdColor;
        private int ctaStrokeColor;

        public void setBgdColor(int bgdColor) {
            this.bgdColor = bgdColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setCtaTextColor(int ctaTextColor) {
            this.ctaTextColor = ctaTextColor;
        }

        public void setCtaBgdColor(int ctaBgdColor) {
            this.ctaBgdColor = ctaBgdColor;
        }

        public void setCtaStrokeColor(int ctaStrokeColor) {
            this.ctaStrokeColor = ctaStrokeColor;
        }
    }
}
