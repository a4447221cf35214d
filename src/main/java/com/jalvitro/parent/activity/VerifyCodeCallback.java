/*
 * Receives the verification-code response for ChangePhoneNumberActivity. On a success status it
 * stores responseData.RandomNumber in the activity's verificationCode; otherwise it shows the
 * server's errorMsg in the warning tip. Exceptions are reported through MobclickAgent, and onStart
 * and onFailure do nothing.
 */
package com.jalvitro.parent.activity;

import org.json.JSONObject;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.RandomNumberRequester;
import com.jalvitro.parent.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

class VerifyCodeCallback implements RandomNumberRequester.RandomNumberCallback
{
	final ChangePhoneNumberActivity activity;
	
	VerifyCodeCallback(ChangePhoneNumberActivity owner)
	{
		this.activity = owner;
	}
	
	@Override
	public void onStart()
	{
		
	}
	
	@Override
	public void onSuccess(String jsonStr)
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			if(json.optInt("responseStatus")==ApiClient.ERRORCODE_SUCCESS)
			{
				JSONObject data = json.optJSONObject("responseData");
				// When responseData is missing, verificationCode keeps its previous value.
				if(data!=null && !data.equals(""))
				{
					activity.verificationCode = data.optString("RandomNumber");
					LogUtil.log(getClass(), "获取验证码成功");
				}
			}
			else
			{
				JSONObject error = json.optJSONObject("responseError");
				// If responseError is absent, error is null, the call throws, and the exception
				// goes to the catch block's report.
				String errorMsg = error.optString("errorMsg");
				if(errorMsg!=null && !errorMsg.equals(""))
				{
					activity.tipHelper.showWarning(activity.warningLayout, activity.warningText, errorMsg);
				}
			}
		}
		catch(Exception e)
		{
			MobclickAgent.reportError(activity.getApplicationContext(), e);
		}
	}
	
	@Override
	public void onFailure()
	{
		
	}
}
