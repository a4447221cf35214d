/*
 * Handles the server reply to the exit-by-class-number request started by
 * ClassDetailActivity.exitClassByNumber. A success status deletes the class locally through
 * ClassDao, shows a toast and schedules ExitFinishTask to close the owner one second later. Other
 * statuses show the server's error text, and a network failure shows the no-network message.
 */
package com.jalvitro.parent.activity;

import android.os.Handler;
import android.widget.Toast;

import com.jalvitro.parent.R;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.api.ExitClassRequest;
import com.jalvitro.parent.util.ResponseErrorUtil;
import com.jalvitro.parent.util.LogUtil;
import com.jalvitro.parent.util.ToastManager;
import com.jalvitro.parent.api.ApiClient;

import org.json.JSONObject;

class ExitClassCallback  implements ExitClassRequest.ExitClassCallback {

    final ClassDetailActivity owner;
    /**
     * Filled by exitClassByNumber with its login user id and target user id, in that order, and
     * both go to deleteClass with the owner's class id.
     */
    final int childId, userId;
    ExitClassCallback(final ClassDetailActivity owner,  final int childId, final int userId) {
        this.owner = owner;
        this.childId = childId;
        this.userId = userId;
    }

    @Override
    public void onFailure() {
        ToastManager.getInstance()
                .showShortToast(owner.context, owner.getResources().getString(R.string.no_network));
    }

    @Override
    public void onResponse(String reason) {
        try {
            JSONObject response = new JSONObject(reason);
            if (response.optInt("responseStatus") == ApiClient.ERRORCODE_SUCCESS) {
                //更新到本地
                new ClassDao(owner.context).deleteClass(childId, userId,
                        owner.classInfo.classId);
                Toast.makeText(owner.context, owner.getResources().getString(R.string.exit_class_success),
                        Toast.LENGTH_SHORT).show();
                // The delay lets the toast show before ExitFinishTask sets the result and finishes
                // the owner.
                new Handler().postDelayed(new ExitFinishTask(this), 1000);
            }else {
                //请求失败，输出返回提示信息
                ToastManager.getInstance().showShortToast(owner.getApplicationContext(), ResponseErrorUtil.getErrorMessage(response));
            }
        } catch (Exception e) {
            // Bad JSON and other errors are only logged, with no message to the user.
            LogUtil.error(getClass(),"退出班级-异常："+e.getMessage());
        }
    }

    @Override
    public void onFinish() {
    }

}
