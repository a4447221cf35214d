/*
 * Starts a one-time download of the original image for the page shown in the full-screen browser.
 * A per-image isDownload flag, which DownloadCallback clears when loading ends, turns repeated
 * taps into no-ops. The label switches to its in-progress text, and the original is loaded into
 * the current page's ImageView, the first child of its FrameLayout.
 */
package com.jalvitro.parent.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalvitro.parent.bean.ImageFile;
import com.jalvitro.parent.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

class DownloadClickListener implements View.OnClickListener {
    final VoteDetailActivity activity;
    final ArrayList photos;
    final List photoLayouts;

    DownloadClickListener(final VoteDetailActivity activity, final java.util.ArrayList photos,
                          final List photoLayouts) {
        this.activity = activity;
        this.photos = photos;
        this.photoLayouts = photoLayouts;
    }

    @Override
    public void onClick(View v) {
        if (((ImageFile) photos.get(activity.currentPosition)).isDownload) {
            return;
        }

        ((ImageFile) photos.get(activity.currentPosition)).isDownload = true;
        activity.downloadText.setText("正在下载..");
        LogUtil.log(getClass(), "下载原图");
        activity.imageLoader.loadOriginal(activity.originalUrl,
                (ImageView) (((FrameLayout) photoLayouts.get(activity.currentPosition)).getChildAt(0)),
                new DownloadCallback(this));
    }
}
