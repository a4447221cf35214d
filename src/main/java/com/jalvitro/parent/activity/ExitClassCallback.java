package com.jalvitro.parent.activity;

import android.os.Handler;
import android.widget.Toast;

import com.jalvitro.parent.R;
import com.jalvitro.parent.db.ClassDao;
import com.jalvitro.parent.net.ExitClassRequest;
import com.jalvitro.parent.util.ErrorParser;
import com.jalvitro.parent.util.Logger;
import com.jalvitro.parent.util.ToastUtil;

import org.json.JSONObject;

/**
 * Handles the class-number exit. On success it removes the class from local storage before closing
 * the screen.
 */
class ExitClassCallback  implements ExitClassRequest.ExitClassResponseCallback {

    final ClassDetailActivity owner;
    final int childId, userId;
    ExitClassCallback(final ClassDetailActivity owner,  final int childId, final int userId) {
        this.owner = owner;
        this.childId = childId;
        this.userId = userId;
    }

    @Override
    public void onNetworkError() {
        ToastUtil.getInstance()
                .showToast(owner.context, owner.getResources().getString(R.string.no_network));
    }

    @Override
    public void onSuccess(String reason) {
        try {
            JSONObject response = new JSONObject(reason);
            // Only status 0 removes the local record. Other statuses show the server message and
            // leave the screen open.
            if (response.optInt("responseStatus") == 0) {
                //更新到本地
                new ClassDao(owner.context).removeClass(childId, userId,
                        owner.classInfo.classId);
                Toast.makeText(owner.context, owner.getResources().getString(R.string.exit_class_success),
                        Toast.LENGTH_SHORT).show();
                // The screen closes one second after the toast.
                new Handler().postDelayed(new ExitFinishTask(this), 1000);
            }else {
                //请求失败，输出返回提示信息
                ToastUtil.getInstance().showMessage(owner.getApplicationContext(), ErrorParser.getMessage(response));
            }
        } catch (Exception e) {
            // Any exception, including a body that is not JSON, is only logged.
            Logger.error(getClass(),"退出班级-异常："+e.getMessage());
        }
    }

    @Override
    public void onStart() {
    }

}
