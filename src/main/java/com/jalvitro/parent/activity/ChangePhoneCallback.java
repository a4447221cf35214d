/*
 * Handles the phone-number change request for ChangePhoneNumberActivity. onComplete shows a
 * loading toast and onSuccess shows the activity's warning tip. onError receives the JSON body and
 * branches on responseStatus: on ApiClient.ERRORCODE_SUCCESS it saves the new number and schedules
 * message 200 on the activity's countdownHandler.
 */
package com.jalvitro.parent.activity;

import org.json.JSONObject;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.config.PrefKeys;
import com.jalvitro.parent.util.ConfigPrefs;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.ToastManager;

class ChangePhoneCallback implements com.jalvitro.parent.api.UpdatePhoneNumberRequest.Callback
{
	final ChangePhoneNumberActivity activity;
	
	ChangePhoneCallback(ChangePhoneNumberActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onSuccess()
	{
		activity.tipHelper.showWarning(activity.warningLayout, activity.warningText, MessageConstants.FAILED_WARNING);
	}
	
	@Override
	public void onComplete()
	{
		ToastManager.getInstance().showLoading(activity, 1, "请稍后..");
	}
	
	@Override
	public void onError(String jsonStr)
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			if(json.optInt("responseStatus")==ApiClient.ERRORCODE_SUCCESS)
			{
				// Spaces are stripped, so a formatted entry such as "138 0013 8000" is stored as
				// 13800138000.
				ConfigPrefs.putString(activity.getApplicationContext(), PrefKeys.PHONE_NUMBER, activity.phoneNumber.replaceAll(" ", ""));
				ToastManager.getInstance().showLoading(activity, 2, "更换成功");
				// Message 200 is delivered 800 ms later, after the success toast has been shown.
				activity.countdownHandler.sendEmptyMessageDelayed(200, 800);
			}
			else
			{
				ToastManager.getInstance().showLoading(activity, 2, ResponseErrorUtil.getErrorMessage(json));
			}
		}
		catch(Exception e)
		{
			// Any exception, including a null or non-JSON body, ends here with a generic
			// change-failed toast.
			ToastManager.getInstance().showLoading(activity, 2, "更换手机号码失败，请稍后重试");
		}
	}
}
