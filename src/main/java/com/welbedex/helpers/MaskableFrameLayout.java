package com.welbedex.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose children show only where the mask drawable, stretched to the layout's size,
 * is opaque. The mask is applied in dispatchDraw, so drawing caches of this view carry it too.
 */
public class MaskableFrameLayout extends FrameLayout {

    /**
     * Decoded at its full size; it is only stretched to the layout's size when drawn.
     */
    private Bitmap mask;
    private final Rect bounds = new Rect();
    /**
     * Bitmap filtering smooths the edges of the mask when it is stretched.
     */
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public MaskableFrameLayout(Context context) {
        this(context, null);
    }

    public MaskableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // DST_IN keeps what is already drawn and multiplies its alpha by the mask's alpha.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMask(int drawableRes) {
        mask = BitmapFactory.decodeResource(getResources(), drawableRes);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn into an offscreen layer, and DST_IN then keeps them only where
        // the mask is opaque.
        int saved = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.dispatchDraw(canvas);
        // The bounds are reset on every draw, so a change in the layout's size also stretches the
        // mask to fit.
        bounds.set(0, 0, getWidth(), getHeight());
        canvas.drawBitmap(mask, null, bounds, maskPaint);
        // Restoring the saved layer is what draws the masked children onto the real canvas.
        canvas.restoreToCount(saved);
    }
}
