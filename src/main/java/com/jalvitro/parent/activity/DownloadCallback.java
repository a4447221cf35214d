package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.util.ImageLoaderHelper;

/**
 * Clears the in-progress flag of the image shown when loading started once loading ends, and hides the
 * download label while that image is still shown.
 */
class DownloadCallback implements ImageLoaderHelper.ImageLoadCallback {
    final DownloadClickListener clickListener;
    private final int position;
    private final ImageFile photo;
    DownloadCallback(final DownloadClickListener clickListener) {
        this.clickListener = clickListener;
        this.position = clickListener.activity.currentPosition;
        this.photo = (ImageFile) clickListener.photos.get(position);
    }

    @Override
    public void onLoaded(Bitmap arg0, boolean errorIcon) {
        photo.isDownload = false;
        if (clickListener.activity.currentPosition == position) {
            clickListener.activity.downloadText.setVisibility(View.GONE);
        }
    }
}
