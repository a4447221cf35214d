package com.jalvitro.parent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.util.ToastManager;

/**
 * Saves a chat image to the gallery from the in-memory bitmap when there is one, else by
 * downloading imageUrl into AppPaths.CHAT_IMAGES.
 */
class SaveImageClickListener implements View.OnClickListener {
    final PrivateChatActivity activity;
    private final Bitmap bitmap;
    private final String imageUrl;
    
    SaveImageClickListener(final PrivateChatActivity activity, final Bitmap bitmap, final String imageUrl) {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
    }
    
    @Override
    public void onClick(final View view) {
        ToastManager.getInstance().showShortToast(this.activity.getApplicationContext(), "\u6b63\u5728\u4fdd\u5b58\u56fe\u7247...");
        if (this.bitmap == null) {
            this.activity.imageDownloader.downloadImage(this.activity.getApplicationContext(), this.imageUrl, AppPaths.CHAT_IMAGES, "");
        }
        else {
            // insertImage returns null when the gallery insert fails; that case falls back to the
            // download.
            final String insertImage = MediaStore.Images.Media.insertImage(this.activity.getContentResolver(), this.bitmap, "", "");
            if (insertImage != null) {
                final Uri parse = Uri.parse(insertImage);
                if (parse != null) {
                    // The media scan broadcast needs a file URI, so the returned content URI is
                    // resolved to a real path first.
                    this.activity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + this.activity.helper.getRealPath(this.activity.context, parse))));
                    ToastManager.getInstance().showLongToast(this.activity.getApplicationContext(), "\u4fdd\u5b58\u56fe\u7247\u6210\u529f\uff0c\u60a8\u53ef\u53bb\u56fe\u5e93\u4e2d\u67e5\u770b");
                }
                else {
                    this.activity.imageDownloader.downloadImage(this.activity.getApplicationContext(), this.imageUrl, AppPaths.CHAT_IMAGES, "");
                }
            }
            else {
                this.activity.imageDownloader.downloadImage(this.activity.getApplicationContext(), this.imageUrl, AppPaths.CHAT_IMAGES, "");
            }
        }
        // The popup is dismissed on every path.
        this.activity.popup.dismiss();
    }
} // end class SaveImageClickListener
