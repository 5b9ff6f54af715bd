/*
 * Shows image thumbnails in a grid for the hand, background and sticker types. Each resource is
 * decoded with a requested size of 100 by 100, and a tapped item is reported to the
 * AdapterInterface callback.
 */
package com.welbedex.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbedex.R;
import com.welbedex.customComponents.CustomGridInfo;
import com.welbedex.helpers.ImageHelper;
import com.welbedex.helpers.WelbeDex;

import java.util.ArrayList;

public class GridAdapter extends MyNailAdapter {

    public GridAdapter(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean showNativeAd, AdapterInterface adapterInterface, int type) {
        super(activity, data, nativeAdSettings, showNativeAd, adapterInterface, type);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves attaching the row to RecyclerView.
        return new ViewHolder(inflater.inflate(R.layout.item_dialog, parent, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setData(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {


        private ImageView imgQueue;

        ViewHolder(View v) {
            super(v);
            imgQueue = v.findViewById(R.id.imgQueue);
        }

        public void setData(final int position) {
            try {
                // For any other type the holder is left untouched, so a recycled view keeps its
                // previous image.
                if (currentType == WelbeDex.HAND || currentType == WelbeDex.BACKGROUND || currentType == WelbeDex.STICKER) {

                    imgQueue.setImageBitmap(ImageHelper.decodeSampledBitmapFromResource(mActivity.getResources(), ((CustomGridInfo) mData.get(position)).resource, 100, 100));
                    imgQueue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click reads mData at the position captured when binding, so it
                            // reports the item bound then.
                            mAdapterInterface.onItemClick((CustomGridInfo) mData.get(position));
                        }
                    });

                }

            } catch (Exception e) {
                // A failed cast, such as an entry that is not a CustomGridInfo, or a failed decode
                // is printed, and the row stays unbound.
                e.printStackTrace();
            }
        }

    }
}
