package com.jalvitro.parent.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享：交给系统的分享面板（标题、内容和链接作为文字）
 */
public class ShareHelper {
	private final Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param img 分享图片的地址：系统分享只带文字，不用它
	 */
	public void share(String title, String content, String url, String img) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, (content == null ? "" : content + "\n") + url);
		activity.startActivity(Intent.createChooser(intent, title));
	}
}
