/*
 * Receives Xiaomi push callbacks for the parent app. Notification and pass-through messages are
 * both read from the EXTRA_EXTRA extra and parsed as JSON. Any message whose pushTime was already
 * seen is dropped; the rest go to PushMessageTaskService as a JSON string. The deduplicator is the
 * same singleton that WSClient checks, so a message arriving by both push and socket is handled
 * once. A successful registration stores the registration id for later sync.
 */
package com.jalvitro.parent.push;

import android.content.Context;
import android.content.Intent;

import com.jalvitro.parent.util.BadgeHelper;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.LoginRedirect;
import com.jalvitro.parent.util.PushIdHelper;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoMiReceiver extends PushMessageReceiver {

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		// Declared outside the try so the second block can send it. It is non-null whenever that
		// block runs, since every failure path above returns.
		JSONObject msg = null;
		try {
			String extra = message.getExtra().get("EXTRA_EXTRA");
			if (extra == null) {
				LogUtil.log(this.getClass(), "解析小米消息异常");
				return;
			}
			msg = new JSONObject(extra);
			// optLong yields 0 when pushTime is absent, so every such message is passed to the
			// deduplicator as 0.
			long pushTime = msg.optLong("pushTime");
			if(PushDeduplicator.getInstance().isDuplicate(pushTime)){
				LogUtil.log(this.getClass(), "家长端-收到小米推送消息...重复推送,不予处理");
				return;
			}
			LogUtil.log(this.getClass(), "家长端-收到小米推送消息...准备处理");
		} catch (JSONException e) {
			LogUtil.log(this.getClass(), "解析小米消息异常");
			return;
		}
		try {
			Intent service = new Intent(context, PushMessageTaskService.class);
			service.putExtra("json", msg.toString());
			context.startService(service);
		} catch (Exception e) {
			BadgeHelper.refreshBadge(context);
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		LoginRedirect.open(context);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {

	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		JSONObject msg = null;
		try {
			String extra = message.getExtra().get("EXTRA_EXTRA");
			if (extra == null) {
				LogUtil.log(this.getClass(), "解析小米消息异常");
				return;
			}
			msg = new JSONObject(extra);
			long pushTime = msg.optLong("pushTime");
			if(PushDeduplicator.getInstance().isDuplicate(pushTime)){
				LogUtil.log(this.getClass(), "家长端-收到小米透传消息...重复推送,不予处理");
				return;
			}
			LogUtil.log(this.getClass(), "家长端-收到小米透传消息...准备处理");
		} catch (JSONException e) {
			LogUtil.log(this.getClass(), "解析小米消息异常");
			return;
		}

		try {
			Intent service = new Intent(context, PushMessageTaskService.class);
			service.putExtra("json", msg.toString());
			context.startService(service);
		} catch (Exception e) {
			BadgeHelper.refreshBadge(context);
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			// Only a successful register command is handled, and its first argument is taken as
			// the registration id; other commands and failures are ignored.
			if (message.getResultCode() == ErrorCode.SUCCESS) {
				String mRegId = message.getCommandArguments().get(0);
				PushIdHelper.saveXiaomiId(context,mRegId);
			}
		}
	}
}
