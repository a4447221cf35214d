/*
 * Long-press handler on a browsed image that acts only during a single-finger touch. It takes the
 * bitmap shown in the ImageView and opens the save-picture popup with it and the activity's
 * current URL.
 */
package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.ImageView;

class ImageLongClickListener implements View.OnLongClickListener {
	private final ImageView imageView;
	final MessageDetailActivity activity;

	ImageLongClickListener(MessageDetailActivity activity,
			ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	public boolean onLongClick(View v) {
		if (activity.isSingleTouch) {
			activity.isTap = false;
			Bitmap bitmap = null;
			String url;
			Drawable dw = imageView.getDrawable();
			if (dw instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) dw).getBitmap();
			} else if (dw instanceof TransitionDrawable) {
				// For a TransitionDrawable, layer 1, the end image, is taken. For any other
				// drawable type, bitmap stays null and the popup receives null.
				bitmap = ((BitmapDrawable) ((TransitionDrawable) dw)
						.getDrawable(1)).getBitmap();
			}
			url = activity.currentUrl;
			activity.showSavePicPopup(url, bitmap);
			return true;
		}
		// Returning false leaves a multi-touch long press unconsumed.
		return false;
	}
}
