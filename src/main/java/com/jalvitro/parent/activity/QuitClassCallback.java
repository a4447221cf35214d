/*
 * Handles the exit-class request from ChildDetailActivity. On ERRORCODE_SUCCESS, onResponse
 * removes the class locally through ClassDao, shows a toast, and one second later a
 * FinishWithResultTask sets the result to position and finishes the activity. Other statuses toast
 * the server's errorMsg. Exceptions are logged and sent to AppErrorLogApi, and onFailure shows a
 * generic failure toast.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;
import android.widget.Toast;

import org.json.JSONObject;

import com.jalvitro.parent.api.ApiClient;
import com.jalvitro.parent.api.AppErrorLogApi;
import com.jalvitro.parent.api.ExitClassRequest;
import com.jalvitro.parent.config.MessageConstants;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.util.AndroidUtil;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;

class QuitClassCallback implements ExitClassRequest.ExitClassCallback
{
	final ChildDetailActivity activity;
	private final int type;
	private final int position;
	
	QuitClassCallback(ChildDetailActivity owner, int type, int position)
	{
		this.activity = owner;
		this.type = type;
		this.position = position;
	}
	
	@Override
	public void onFinish()
	{
		
	}
	
    @Override
    public void onResponse(String response)
    {
		// A null or empty response is ignored and gives the user no feedback.
		if(response!=null && !response.equals(""))
		{
			try
			{
				JSONObject jsonobj = new JSONObject(response);
		    	int responseStatus = jsonobj.optInt("responseStatus");
		    	if(responseStatus==ApiClient.ERRORCODE_SUCCESS)
		    	{
		    		//修改本地数据
					ClassDao classDao = new ClassDao(activity.context);
					// The local row is deleted using the type and position passed to the
					// constructor together with the current class id.
					classDao.deleteClass(type, position, activity.classInfo.classId);
					
					Toast.makeText(activity.context, "退出班级成功", Toast.LENGTH_SHORT).show();
					// new Handler() binds to the calling thread's looper, so this callback must
					// run on a thread that has one, such as the UI thread.
					new Handler().postDelayed(new FinishWithResultTask(this, position), 1000);
		    	}
		    	else
		    	{
		    		JSONObject errorObj = jsonobj.optJSONObject("responseError");
		    		// When responseError is absent, a non-success status shows nothing.
		    		if(errorObj!=null)
		    		{
		    			Toast.makeText(activity.context, "退出班级失败，"+errorObj.optString("errorMsg"), Toast.LENGTH_LONG).show();
		    		}
		    	}
			}
			catch(Exception e)
			{
				LogUtil.log(getClass(), "退出班级-异常："+e.getMessage());
				if(e!=null)
				{
					AndroidUtil androidUtil = new AndroidUtil();
					// The report carries the class name, the exception message, the app version
					// name and a fixed tag.
					new AppErrorLogApi(activity.getApplicationContext()).logError(getClass().getName(), "out", e.getMessage(), androidUtil.getVersionName(activity.context), "P0210：家长退出班级(2.0.7)");
				}
			}
		}
    }
    
    @Override
    public void onFailure()
    {
		ToastManager.getInstance().showShortToast(activity.context, MessageConstants.FAILED_TOAST);
    }
}
