package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

/**
 * Offers to save the shown picture on long press, unless the touch listener has already ruled out
 * a long press.
 */
class ImageLongClickListener implements View.OnLongClickListener {
    final PrivateChatActivity activity;
    private final ImageView imageView;

    ImageLongClickListener(PrivateChatActivity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public boolean onLongClick(View view) {
        if (activity.canLongPress) {
            // Clears the pending tap so the release does not also close the big picture.
            activity.isTapPending = false;
            Bitmap bitmap = null;
            Drawable drawable = imageView.getDrawable();
            if ((drawable instanceof BitmapDrawable)) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else if ((drawable instanceof TransitionDrawable)) {
                // Layer 1 of a TransitionDrawable is taken as the image and must be a
                // BitmapDrawable. Any other drawable passes a null bitmap.
                bitmap = ((BitmapDrawable) ((TransitionDrawable) drawable).getDrawable(1)).getBitmap();
            }
            activity.showSavePicPopup(activity.currentBigUrl, bitmap);
            return true;
        }
        return false;
    }
}
