/*
 * Binds list rows only for nail polish and nail colors. The item's resource is shown as the
 * preview over a background of its color, and its name goes in the text view. Taps on the row
 * report the item to AdapterInterface, and nail polish rows also show the arrow.
 */
package com.welbedex.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbedex.R;
import com.welbedex.customComponents.CustomGridInfo;
import com.welbedex.helpers.WelbeDex;

import java.util.ArrayList;

public class ListAdapter2 extends MyNailAdapter {

    public ListAdapter2(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean showNativeAd, AdapterInterface adapterInterface, int type) {
        super(activity, data, nativeAdSettings, showNativeAd, adapterInterface, type);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_for_dialog2, parent, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setData(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView arrowImageView;
        private ImageView previewImageView;
        private TextView text;

        ViewHolder(View v) {
            super(v);
            previewImageView = v.findViewById(R.id.previewImageView);
            text = v.findViewById(R.id.text);
            arrowImageView = v.findViewById(R.id.arrowImageView);
            // Unlike ListAdapter1, which loads the typeface once per adapter, each holder here
            // loads its own from the font.ttf asset.
            text.setTypeface(Typeface.createFromAsset(mActivity.getAssets(), "font.ttf"));
            arrowImageView.setVisibility(View.GONE);
        }

        public void setData(final int position) {
            try {
                // Other types bind nothing, so those rows keep whatever the inflated or recycled
                // view showed.
                if (currentType == WelbeDex.NAIL_POLISH || currentType == WelbeDex.NAIL_COLORS) {
                    previewImageView.setImageResource(((CustomGridInfo) mData.get(position)).resource);
                    text.setText(((CustomGridInfo) mData.get(position)).resourceName);

                    // Both branches set the same background color and differ only in the arrow's
                    // visibility.
                    if (currentType == WelbeDex.NAIL_POLISH) {
                        arrowImageView.setVisibility(View.VISIBLE);
                        previewImageView.setBackgroundColor(((CustomGridInfo) mData.get(position)).color);
                    }
                    if (currentType == WelbeDex.NAIL_COLORS) {
                        arrowImageView.setVisibility(View.GONE);
                        previewImageView.setBackgroundColor(((CustomGridInfo) mData.get(position)).color);
                    }

                    ((ViewGroup) previewImageView.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click reports the item at the position captured when this row
                            // was bound.
                            mAdapterInterface.onItemClick((CustomGridInfo) mData.get(position));
                        }
                    });
                }

            } catch (Exception e) {
                // Cast or resource failures are printed, and the row stays as far as binding got.
                e.printStackTrace();
            }
        }


    }
}
