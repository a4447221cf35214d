/*
 * Swaps the top icon of the main screen's mine tab in response to two broadcast actions. The
 * update action shows one icon variant, and the update-complete action restores the default one.
 * It reaches the resources and the tab through the MainActivity passed at construction, so that
 * activity's mineTab must already be set when a broadcast arrives.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.jalvitro.parent.R;

/**
 * 应用更新广播
 */
class AppUpdateReceiver extends BroadcastReceiver {
	final MainActivity activity;

	AppUpdateReceiver(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (intent.getAction() != null) {

				// 收到更新广播时，切换"我的"标签图标
				if (intent.getAction().equals(
						"com.jalvitro.parent.action.app_update")) {

					Drawable drawable = activity.getResources().getDrawable(
							R.drawable.bg_checkbox_icon_menu_1_1);

					// setCompoundDrawables uses the drawable's bounds as given, so they are set to
					// its minimum size first; without bounds the icon would not show.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					activity.mineTab.setCompoundDrawables(null, drawable, null,
							null);

					// 更新完成后，恢复默认图标
				} else if (intent
						.getAction()
						.equals("com.jalvitro.action.app_update_complete")) {

					Drawable nodrawable = activity.getResources().getDrawable(
							R.drawable.bg_checkbox_icon_menu_1);

					nodrawable.setBounds(0, 0, nodrawable.getMinimumWidth(),
							nodrawable.getMinimumHeight());
					activity.mineTab.setCompoundDrawables(null, nodrawable,
							null, null);
				}

			}
		}
	}

}
