package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.util.ImageLoaderHelper;

/**
 * Clears the in-progress flag of the image at currentPosition when loading ends, and hides the
 * download label.
 */
class DownloadCallback implements ImageLoaderHelper.ImageLoadCallback {
    final DownloadClickListener clickListener;
    DownloadCallback(final DownloadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onLoaded(Bitmap arg0, boolean errorIcon) {
        ((ImageFile) clickListener.photos.get(clickListener.activity.currentPosition)).isDownload = false;
        clickListener.activity.downloadText.setVisibility(View.GONE);
    }
}
