/*
 * Shares a web page link through the UMeng share SDK from the activity given at construction. Both
 * share overloads build a UMWeb and pass it to send, which starts the share and shows a success or
 * failure toast. Only the first overload can pass a close listener, and it is called only after a
 * successful share.
 */
package com.jalvitro.parent.util;

import android.app.Activity;

import com.jalvitro.parent.R;
import com.jalvitro.parent.activity.FocusThePublicNumberActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * 分享网页（友盟分享）
 */
public class ShareHelper {

	private Activity activity;

	public ShareHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 分享网址到指定平台，分享成功后通知页面关闭
	 */
	public void share(String url, SHARE_MEDIA platform, FocusThePublicNumberActivity.CloseListener closeListener) {
		UMWeb web = new UMWeb(url);
		// The app name is the only text set; this overload sets no description or thumbnail.
		web.setTitle(activity.getString(R.string.app_name));
		send(web, platform, closeListener);
	}

	/**
	 * 分享网页到微信，带标题、描述和缩略图
	 */
	public void share(String title, String content, String url, String img) {
		UMWeb web = new UMWeb(url);
		web.setTitle(title);
		web.setDescription(content);
		web.setThumb(new UMImage(activity, img));
		send(web, SHARE_MEDIA.WEIXIN, null);
	}

	private void send(UMWeb web, SHARE_MEDIA platform, final FocusThePublicNumberActivity.CloseListener closeListener) {
		new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				ToastManager.getInstance().showShortToast(activity, activity.getString(R.string.share_success));
				// Null when called from the WeChat overload, in which case success only shows the
				// toast.
				if (closeListener != null) {
					closeListener.close();
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
				// A failed share only shows a toast; the close listener is not called.
				ToastManager.getInstance().showShortToast(activity, activity.getString(R.string.share_failed));
			}
		}).share();
	}
}
