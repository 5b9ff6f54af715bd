/*
 * Binds list rows for several WelbeDex types and forwards row taps to AdapterInterface. Each row
 * shows a preview image, a name as text or as a sticker-name image, and an optional arrow. For
 * nail polish the preview is built on the fly by drawing the resource over a solid fill of the
 * item's color with the shared Paint. Other types set resources and colors directly.
 */
package com.welbedex.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welbedex.R;
import com.welbedex.customComponents.CustomGridInfo;
import com.welbedex.helpers.WelbeDex;

import java.util.ArrayList;

public class ListAdapter1 extends MyNailAdapter {

    /**
     * Field initializers run after the superclass constructor returns, which is when mActivity is
     * read here; the typeface is loaded once per adapter and shared by every holder.
     */
    private Typeface typeface = Typeface.createFromAsset(this.mActivity.getAssets(), "font.ttf");
    private Paint paint;

    public ListAdapter1(Activity activity, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean showNativeAd, AdapterInterface adapterInterface, int type) {
        super(activity, data, nativeAdSettings, showNativeAd, adapterInterface, type);
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        // SRC_OVER with bitmap filtering draws the polish resource over the color fill, so its
        // transparent pixels show the color beneath.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.list_item_for_dialog, parent, false));
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).setData(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView arrowImageView;
        private ImageView previewImageView;
        private TextView text;
        private ImageView stickerNameImage;

        ViewHolder(View v) {
            super(v);
            previewImageView = v.findViewById(R.id.previewImageView);
            this.stickerNameImage = v.findViewById(R.id.stickerNameImage);
            this.text = v.findViewById(R.id.text);
            this.arrowImageView = v.findViewById(R.id.arrowImageView);
            text.setTypeface(typeface);
            // The arrow starts hidden; only the nail polish and sticker cases show it, and setData
            // never touches it for polish, cutter and brush.
            this.arrowImageView.setVisibility(View.GONE);
        }

        public void setData(final int position) {
            try {
                if (currentType == WelbeDex.POLISH || currentType == WelbeDex.CUTTER || currentType == WelbeDex.BRUSH || currentType == WelbeDex.NAIL_POLISH || currentType == WelbeDex.NAIL_COLORS || currentType == WelbeDex.STICKER) {

                    if (currentType == WelbeDex.NAIL_POLISH) {
                        text.setText(((CustomGridInfo) mData.get(position)).resourceName);
                        this.text.setGravity(Gravity.LEFT);
                        Bitmap bitmap = BitmapFactory.decodeResource(mActivity.getResources(), ((CustomGridInfo) mData.get(position)).resource);
                        // RGB_565 has no alpha channel, so after eraseColor fills it with the item
                        // color the preview is fully opaque, with the resource drawn on top at the
                        // origin.
                        Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
                        b.eraseColor(((CustomGridInfo) mData.get(position)).color);
                        Canvas c = new Canvas(b);
                        c.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                        // The preview view is sized to the decoded bitmap's pixel dimensions and
                        // pinned to the left of its RelativeLayout parent.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        previewImageView.setLayoutParams(params);
                        previewImageView.setImageBitmap(b);
                        this.arrowImageView.setVisibility(View.VISIBLE);
                    }
                    if (currentType == WelbeDex.NAIL_COLORS) {
                        this.text.setText(((CustomGridInfo) mData.get(position)).resourceName);
                        this.previewImageView.setImageResource(((CustomGridInfo) mData.get(position)).resource);
                        this.arrowImageView.setVisibility(View.GONE);
                        this.previewImageView.setBackgroundColor(((CustomGridInfo) mData.get(position)).color);
                    }
                    if (currentType == WelbeDex.STICKER) {
                        // Sticker rows show their name as an image in stickerNameImage, and their
                        // text is not set.
                        this.stickerNameImage.setImageResource(((CustomGridInfo) mData.get(position)).stickerResource);
                        this.previewImageView.setImageResource(((CustomGridInfo) mData.get(position)).resource);
                        this.arrowImageView.setVisibility(View.VISIBLE);
                        this.previewImageView.setBackgroundColor(((CustomGridInfo) mData.get(position)).color);
                    }
                    if (currentType == WelbeDex.POLISH || currentType == WelbeDex.CUTTER || currentType == WelbeDex.BRUSH) {
                        previewImageView.setImageResource(((CustomGridInfo) mData.get(position)).resource);
                        text.setText(((CustomGridInfo) mData.get(position)).resourceName);
                    }
                    ((ViewGroup) previewImageView.getParent()).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap anywhere on the preview's parent view reports the item at the
                            // position bound here.
                            mAdapterInterface.onItemClick((CustomGridInfo) mData.get(position));
                        }
                    });
                }

            } catch (Exception e) {
                // Decode and cast failures are printed and leave the row partly bound.
                e.printStackTrace();
            }
        }


    }
}
