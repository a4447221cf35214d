/*
 * An ImageView that, while it has a drawable, takes the offered width and sets its height to keep
 * the drawable's aspect ratio, ignoring the height spec.
 */
package com.jalvitro.parent.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizeableImageView extends ImageView {

    public ResizeableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeableImageView(Context context) {
        super(context);
    }

    /**
     * 按图片宽高比根据宽度计算高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is rounded up: a width of 300 with a 100x50 drawable gives 150, and 301
            // gives 151.
            int height = (int) Math
                    .ceil((float) width * (float) drawable.getIntrinsicHeight()
                            / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else {
            // With no drawable, ImageView measures itself from both specs in the usual way.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
