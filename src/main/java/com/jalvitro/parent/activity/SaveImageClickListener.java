/*
 * Saves the browsed image when the save option is clicked, then dismisses the popup. With a
 * bitmap, it inserts the image into MediaStore and broadcasts a media-scan intent for the resolved
 * file path. Without a bitmap, or when no URI string comes back, it downloads imageName into the
 * image directory through the view helper.
 */
package com.jalvitro.parent.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.util.ToastManager;

class SaveImageClickListener implements View.OnClickListener {
	private final Bitmap bitmap;
	private final String imageName;
	final MessageDetailActivity activity;

	SaveImageClickListener(MessageDetailActivity activity, Bitmap bitmap, String imageName) {
		this.activity = activity;
		this.bitmap = bitmap;
		this.imageName = imageName;
	}

	@Override
	public void onClick(View v) {
		ToastManager.getInstance().showShortToast(activity.getApplicationContext(),
				"正在保存图片...");
		if (bitmap == null) {
			activity.viewHelper.downloadAndNotify(activity.getApplicationContext(), imageName,
					AppPaths.IMAGE_DIR, "");
		} else {
			String imageUrl = MediaStore.Images.Media
					.insertImage(activity.getContentResolver(), bitmap, "",
							"");
			// insertImage returns null when the insert fails, which sends control to the download
			// path.
			if (imageUrl != null) {
				Uri uri = Uri.parse(imageUrl);
				if (uri != null) {
					activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + activity.displayUtil.getRealPath(activity.context, uri))));
					ToastManager.getInstance().showLongToast(activity.getApplicationContext(),
							"保存图片成功，您可去图库中查看");
				} else {
					activity.viewHelper.downloadAndNotify(activity.getApplicationContext(), imageName,
							AppPaths.IMAGE_DIR, "");
				}
			} else {
				activity.viewHelper.downloadAndNotify(activity.getApplicationContext(), imageName,
						AppPaths.IMAGE_DIR, "");
			}
		}
		activity.popupHelper.dismiss();
	}
}
