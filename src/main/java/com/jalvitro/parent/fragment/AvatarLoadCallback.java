/*
 * Finishes one avatar download for the children list in MineFragment by reading the saved JPEG and
 * showing it as a circular bitmap at the fragment's avatar size.
 */
package com.jalvitro.parent.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.util.ResourceDownloader;

import java.io.File;

class AvatarLoadCallback implements ResourceDownloader.CompleteListener {

	final MineFragment fragment;
	// 列表中的位置
	private final int position;
	// 图片名称
	private final String imagePath;
	private final ImageView avatarView;

	AvatarLoadCallback(MineFragment fragment, String imagePath, ImageView avatarView, int position) {
		this.fragment = fragment;
		this.imagePath = imagePath;
		this.avatarView = avatarView;
		this.position = position;
	}

	@Override
	public void onComplete() {
		// The view's tag is compared with position because list rows are recycled, so a row reused
		// for another child or reset to the default avatar (tag -1) must not receive this image.
		File file = new File(AppPaths.IMAGE_DIR + imagePath + ".jpg");

		// 下载完成且判断位置是否一致
		if (file.exists() && (Integer) avatarView.getTag() == position) {

			Bitmap bitmap = fragment.imageUtil.scaleBitmap(
					BitmapFactory.decodeFile(AppPaths.IMAGE_DIR
							+ imagePath + ".jpg"), fragment.avatarSize, fragment.avatarSize);
			bitmap = fragment.deviceUtil.toCircleBitmap(bitmap, fragment.avatarSize);
			avatarView.setImageBitmap(bitmap);
		}

	}
}
