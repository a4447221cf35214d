/*
 * Listens for the sign broadcast. When its noteId matches the notice shown in
 * MessageDetailActivity, it marks that notice signed in memory and on the button. It then reloads
 * the notice's auxiliary messages from the local database and shows them through a new
 * AuxiliaryAdapter.
 */
package com.jalvitro.parent.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.jalvitro.parent.db.NotificationAuxiliaryDao;

class SignReceiver extends BroadcastReceiver {

		final MessageDetailActivity activity;

		SignReceiver(MessageDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction() != null) {
				// 判断Action是否匹配
				if ("com.jalvitro.parent.action.message_sing"
						.equals(intent.getAction())) {
					// A missing noteId extra reads as 0, so such a broadcast only matches a notice
					// whose noteId is 0.
					int msgID = intent.getIntExtra(
							"noteId", 0);

					// 判断并更新UI显示签字
					if (activity.notifyMessage.noteId == msgID) {
						activity.notifyMessage.signatureType = 1;
						activity.signButton.setEnabled(false);
						activity.signButton.setText("家长已签字");

						// 检查其它文件
						NotificationAuxiliaryDao auxiliaryDao = new NotificationAuxiliaryDao(
								activity.getApplicationContext());
						activity.otherMessages = auxiliaryDao.queryAuxiliary(
								activity.userId, activity.studentId,
								activity.notifyMessage.noteId);
						// 填充附件文件系列
						if (activity.otherMessages != null
								&& activity.otherMessages.size() > 0) {
							activity.otherMessageList.setVisibility(View.VISIBLE);
							MessageDetailActivity.AuxiliaryAdapter adapter = activity.new AuxiliaryAdapter();
							activity.otherMessageList.setAdapter(adapter);
						}
					}
				}
			}
		}
	}
