/*
 * Once a download finishes, loads the avatar JPEG named by imageName from AppPaths.IMAGE_DIR,
 * scales it, crops it to a circle and shows it in the given view.
 */
package com.jalvitro.parent.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.jalvitro.parent.config.AppPaths;
import com.jalvitro.parent.util.ResourceDownloader;

import java.io.File;

class AvatarImageLoader implements ResourceDownloader.CompleteListener {
	final ChildMessageActivity activity;
	private final String imageName;
	private final ImageView imageView;

	AvatarImageLoader(ChildMessageActivity activity, String imageName, ImageView imageView) {
		this.activity = activity;
		this.imageName = imageName;
		this.imageView = imageView;
	}

	@Override
	public void onComplete() {
		File file = new File(AppPaths.IMAGE_DIR + imageName
				+ ".jpg");
		// If the file is still absent after the download, the view keeps whatever it showed
		// before.
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(AppPaths.IMAGE_DIR
					+ imageName + ".jpg");
			// Scaling and cropping both use activity.avatarSize, so a size of 96 gives a 96 by 96
			// scale followed by a circle crop at 96.
			Bitmap bitmap2 = activity.imageHelper.scaleBitmap(bitmap,
					activity.avatarSize, activity.avatarSize);
			bitmap = activity.dimenHelper.toCircleBitmap(bitmap2,
					activity.avatarSize);
			imageView.setImageBitmap(bitmap);
		}
	}
}
