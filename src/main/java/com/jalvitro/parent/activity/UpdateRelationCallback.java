/*
 * Handles the guardian-relation update request for VerifyChildNameActivity. onComplete shows a
 * loading state and onSuccess shows MessageConstants.FAILED_TIP. onError receives the JSON body;
 * on a success status it saves the relation locally through StudentDao, and 700 ms later
 * ReloadRelationTask finishes the activity with a result.
 */
package com.jalvitro.parent.activity;

import android.content.ContentValues;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.UpdateGuardianStatuRequest;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.StudentDao;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ResponseErrorUtil;

import org.json.JSONObject;

class UpdateRelationCallback implements UpdateGuardianStatuRequest.Callback
{
	final VerifyChildNameActivity owner;
	
	UpdateRelationCallback(VerifyChildNameActivity owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void onSuccess()
	{
		owner.setLoading(2, MessageConstants.FAILED_TIP);
	}
	
	@Override
	public void onComplete()
	{
		owner.setLoading(1, "请稍后");
	}
	
	@Override
	public void onError(String jsonStr)
	{
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			if(json.optInt("responseStatus")==ApiClient.ERRORCODE_SUCCESS)
			{
				owner.setLoading(2, "保存成功");
				LogUtil.log(getClass(), "修改关系成功..........");
				//本地持久化完善关系
				ContentValues values = new ContentValues();
				// Saves the guardianStatu already set on the student and marks relation_verify as
				// 1 for the row identified by studentIndex and studentId.
				values.put("relationship", owner.student.guardianStatu);
				values.put("relation_verify", 1);
				new StudentDao(owner.getApplicationContext()).updateStudent(owner.studentIndex, owner.student.studentId, values);
				// The task is posted on the activity's static uiHandler, so it runs after the
				// saved state and the database write above have finished.
				VerifyChildNameActivity.uiHandler.postDelayed(new ReloadRelationTask(this), 700);
			}
			else
			{
				owner.setLoading(2, ResponseErrorUtil.getErrorMessage(json));
				// The same server message is shown to the user and written to the log.
				LogUtil.log(getClass(), ResponseErrorUtil.getErrorMessage(json));
			}
		}
		catch(Exception e)
		{
			// Any exception here, whether malformed JSON or a failure inside updateStudent, shows
			// the parse-error message and is reported to AppErrorLogApi.
			owner.setLoading(2, "数据解析异常");
			LogUtil.log(getClass(), "修改家长学生关系异常");
			if(e!=null)
			{
				new AppErrorLogApi(owner.getApplicationContext()).logError(getClass().getName(), "updateRelative()", e.getMessage(), owner.deviceHelper.getVersionName(owner.context), "P0209：家长标记监护人身份");
			}
		}
	}
}
