/*
 * Builds two modal AlertDialogs from layouts. The first offers an update described by a
 * CheckClientVersionBean, with its wait and update buttons wired to CancelClickListener and
 * UpdateClickListener. The second says the version is current and is closed by KnowClickListener.
 * Back and outside touches do not close either dialog; their buttons do.
 */
package com.jalvitro.parent.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.jalvitro.parent.R;
import com.jalvitro.parent.bean.CheckClientVersionBean;

/**
 * 用户升级
 */

public class UpdateDialog {

	/**
	 * 
	 * 函数用途描述:提示用户更新
	 * 参数描述:@param context
	 * 参数描述:@param clientVersionBean
	 */
	public void showUpdateDialog(final Activity context,
			final CheckClientVersionBean clientVersionBean) {
		// Any exception while filling the view, such as a non-numeric starttime or a null
		// forcedType, skips the rest, including show, so no dialog appears.
		try {

			final AlertDialog dialog = new AlertDialog.Builder(context)
					.create();
			final View v = View.inflate(context, R.layout.dialog_has_new_version,
					null);
			TextView tvDescription = (TextView) v
					.findViewById(R.id.tv_description);
			TextView tvTime = (TextView) v.findViewById(R.id.tv_time);
			TextView tvVersion = (TextView) v.findViewById(R.id.tv_version);
			TextView tvWait = (TextView) v.findViewById(R.id.tv_wait);
			TextView tvNowUpdate = (TextView) v.findViewById(R.id.tv_now_update);
			tvDescription.setText(clientVersionBean.versionexplain);
			DateUtils dateUtil = new DateUtils();
			// starttime holds seconds as text; parseInt and the 1000L multiply turn it into millis
			// for a yyyy/MM/dd date.
			tvTime.setText("时间：" + dateUtil.formatTime(Integer.parseInt(clientVersionBean.starttime)*1000L, "yyyy/MM/dd"));
			tvVersion.setText("版本：" + clientVersionBean.sysversion + " 大小："
					+ clientVersionBean.appSize);
			
			// Only "0" hides the wait button; "1" and every other value show it.
			if(clientVersionBean.forcedType.equals("0")) {
				tvWait.setVisibility(View.GONE);
			} else if(clientVersionBean.forcedType.equals("1")) {
				tvWait.setVisibility(View.VISIBLE);
			} else {
				tvWait.setVisibility(View.VISIBLE);
			}

			tvWait.setOnTouchListener(new PressFeedbackListener());
			tvWait.setOnClickListener(new CancelClickListener(dialog));
		
			
			tvNowUpdate.setOnTouchListener(new PressFeedbackListener());
			tvNowUpdate.setOnClickListener(new UpdateClickListener(dialog, context,clientVersionBean));

			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			dialog.show();
			// AlertDialog builds its own layout when first shown, so the custom view is set after
			// show to replace it.
			dialog.setContentView(v);
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * 函数用途描述:显示现在版本为最新版本
	 * 参数描述:@param context
	 */
	public void showLatestVersionDialog(Activity context) {
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.create();
		final View v = View.inflate(context,
				R.layout.dialog_now_is_new_version, null);
		View tvKnow = v.findViewById(R.id.tv_know);

		tvKnow.setOnClickListener(new KnowClickListener(dialog));

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
		dialog.setContentView(v);
	}

}
